/*
 * Typed access to the numbered fields of an AMQP-style described composite. Fields 0 to 7 hold
 * longs and field 8 a boolean. Getters return 0 or false when a field is absent. Setters encode
 * the value and store it at that index. The constructor fixes the descriptor and format code used
 * for every instance.
 */
package BelviLin;

class ConfigBits extends AmqpOutcomeBase
{
  public long getSlot0()
  {
    // Reads field 0, or 0 when it is not set, so an unset slot and an explicit 0 look the same
    // here; isSlot0 tells them apart.
    Long nValue = toLong(getField(0), 0L);
    return nValue;
  }
  
  public long getSlot1()
  {
    Long nValue = toLong(getField(1), 0L);
    return nValue;
  }
  
  public long getSlot2()
  {
    Long nValue = toLong(getField(2), 0L);
    return nValue;
  }
  
  public long getSlot3()
  {
    Long nValue = toLong(getField(3), 0L);
    return nValue;
  }
  
  public long getSlot4()
  {
    Long nValue = toLong(getField(4), 0L);
    return nValue;
  }
  
  public long getSlot5()
  {
    Long nValue = toLong(getField(5), 0L);
    return nValue;
  }
  
  public long getSlot6()
  {
    Long nValue = toLong(getField(6), 0L);
    return nValue;
  }
  
  public long getSlot7()
  {
    Long nValue = toLong(getField(7), 0L);
    return nValue;
  }
  
  public boolean isSlot8()
  {
    // Unlike the other is methods, this one returns the stored boolean value, not whether the
    // field is present.
    Boolean nValue = toBoolean(getField(8), false);
    return nValue.booleanValue();
  }
  
  public boolean isSlot0()
  {
    // Reports presence only: with field 0 set to 0 this returns true while getSlot0 returns 0.
    return hasField(0);
  }
  
  public boolean isSlot2()
  {
    return hasField(2);
  }
  
  public boolean isSlot3()
  {
    return hasField(3);
  }
  
  public boolean isSlot4()
  {
    return hasField(4);
  }
  
  public boolean isSlot5()
  {
    return hasField(5);
  }
  
  public boolean isSlot6()
  {
    return hasField(6);
  }
  
  public boolean isSlot7()
  {
    return hasField(7);
  }
  
  public void setSlot0(long value)
  {
    // The value is wrapped into the base encoded form before it is stored, so it is serialized
    // like the other fields.
    AmqpOutcomeBase oValue = encodeLong(value);
    setField(oValue, 0);
  }
  
  public void setSlot1(long value)
  {
    AmqpOutcomeBase oValue = encodeLong(value);
    setField(oValue, 1);
  }
  
  public void setSlot2(long value)
  {
    AmqpOutcomeBase oValue = encodeLong(value);
    setField(oValue, 2);
  }
  
  public void setSlot3(long value)
  {
    AmqpOutcomeBase oValue = encodeLong(value);
    setField(oValue, 3);
  }
  
  public void setSlot4(long value)
  {
    AmqpOutcomeBase oValue = encodeLong(value);
    setField(oValue, 4);
  }
  
  public void setSlot5(long value)
  {
    AmqpOutcomeBase oValue = encodeLong(value);
    setField(oValue, 5);
  }
  
  public void setSlot6(long value)
  {
    AmqpOutcomeBase oValue = encodeLong(value);
    setField(oValue, 6);
  }
  
  public void setSlot8(boolean value)
  {
    AmqpOutcomeBase oValue = encodeBoolean(value);
    setField(oValue, 8);
  }
  
  public ConfigBits()
  {
    // Descriptor 19 and format code 192 (0xC0) are set here, so every instance carries the same
    // descriptor and format code when encoded.
    setDescriptor(makeULong(19L));
    setFormatCode(192);
  }
}
