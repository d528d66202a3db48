package BelviLin;

class ExtendedRecord extends AmqpOutcomeBase {
	   public ExtendedRecord() {
		    setDescriptor(makeULong(116L));
		    setFormatCode(193);
		  }
		  @Override
		  public byte[] encode() {
		    // the compact format code only while the value fits in 255 bytes
		    setFormatCode(getValueBytes().length <= 255 ? 193 : 209);
		    return super.encode();
		  }

}
