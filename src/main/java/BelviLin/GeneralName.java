/*
 * Converts one X.509 general name, a choice of nine alternatives, between its in-memory form and
 * DER. Decode peeks the context tag and fills the single matching field; encode writes the first
 * non-null field, in declaration order. The static sequence helpers wrap either operation in a
 * SEQUENCE (tag 48, 0x30) or in a tag the caller gives. On decode they loop until the reader's
 * constructed element runs out; on encode they call encode once per list entry.
 */
package BelviLin;

import java.util.Vector;

/**
 * GeneralName for cert use.
 */
class GeneralName {
	
	public BinaryPayload otherName;
	public String rfc822Name;
	public String dNSName;
    public X400Address x400Address;
    public DirectoryName directoryName;
    public EdiPartyName ediPartyName;
    public String uniformResourceIdentifier;
    public String iPAddress;
    public String registeredID;
    
	/**
	 * All nine fields start null, which is the state encode rejects with error 445 until a field
	 * is set. If more than one field is set, only the earliest in encode's if-chain is written.
	 */
	GeneralName() { 
		otherName = null;
		rfc822Name = null;
		dNSName = null;
	    x400Address = null;
	    directoryName = null;
	    ediPartyName = null;
	    uniformResourceIdentifier = null;
	    iPAddress = null;
	    registeredID = null;
	}
	
	/**
	 * Decode GeneralName from the ASN.1 object
	 * @param r The ASN.1 reader
	 */
    public void decode(AsnReader r) {
    	// The tag is only peeked, so the chosen branch or sub-decoder still consumes the whole
    	// element. Primitive alternatives use 0x80+n and constructed ones 0xA0+n, e.g. [2] is 0x82
    	// = 130 and [4] is 0xA4 = 164.
    	int tag = r.peekTag();
    	switch (tag) {
    	case 160 : // [0] constructed
    		otherName = new BinaryPayload();
    		otherName.readFrom(r, tag);
    		break;
    	case 129 : // [1]
    		rfc822Name = r.readString();
    		break;
    	case 130 : // [2]
    		dNSName = r.readString();
    		break;
    	case 163 : // [3] constructed
    		x400Address = new X400Address();
    		x400Address.decode(r, tag);
    		break;
    	// The directory name's own encoding sits inside the [4] wrapper. So the wrapper is opened
    	// before its decode and closed after it, mirrored by begin/endConstructed in encode.
    	case 164 : { // [4] constructed
    		r.beginConstructed(tag);
        	directoryName = new DirectoryName();
        	directoryName.decode(r);
        	r.endConstructed();
    		break;
    	}
    	case 165 : // [5] constructed
    		ediPartyName = new EdiPartyName();
    		ediPartyName.decode(r, tag);
    		break;
    	case 134 : // [6]
    		uniformResourceIdentifier = r.readString();
    		break;
    	case 135 : // [7]
    		iPAddress = r.readIpAddress();
    		break;
    	case 136 : // [8]
    		registeredID = r.readObjectIdentifier();
    		break;
    	default :
    		throw new EngineException(446, "Unsupported GeneralName tag " + tag);
    	}
    }

    /**
     * Encode GeneralName to the ASN.1 object.
     * @param w The ASN.1 writer
     */
    public void encode(DerWriter w) {
    	if (otherName != null) {
    		otherName.writeTo(w, 160);
    	}
    	else if (rfc822Name != null) {
    		w.writePrimitive(129, StringEncoder.encode(rfc822Name));
    	}
    	else if (dNSName != null) {
    		w.writePrimitive(130, StringEncoder.encode(dNSName));
    	}
    	else if (x400Address != null) {
    		x400Address.encode(w, 163);
    	}
    	else if (directoryName != null) {
    		w.beginConstructed(164);
        	directoryName.encode(w);
        	w.endConstructed();
    	}
    	else if (ediPartyName != null) {
    		ediPartyName.encode(w, 165);
    	}
    	else if (uniformResourceIdentifier != null) {
    		w.writePrimitive(134, StringEncoder.encode(uniformResourceIdentifier));
    	}
    	else if (iPAddress != null) {
    		w.writePrimitive(135, DerWriter.ipAddressBytes(iPAddress));
    	}
    	else if (registeredID != null) {
    		w.writeObjectIdentifier(136, registeredID);
    	}
    	else {
    		throw new EngineException(445, "GeneralName must be specified.");
    	}    	
    }	

    /**
     * Decode a GeneralName sequence.
     * @param r The ASN.1 reader
     * @param list The sequence of GeneralNames
     */
	public static void decodeSequence(AsnReader r, Vector<GeneralName> list ) {
		decodeSequenceTagged(r, 48, list);
	}
	
	/**
	 * Appends to the caller's list without clearing it. An empty constructed element adds nothing,
	 * and an unsupported tag throws with the earlier names already added.
	 */
	public static void decodeSequenceTagged(AsnReader r, int tag, Vector<GeneralName> list) {
		r.beginConstructed(tag);
		while (r.hasMore()) {
			GeneralName name = new GeneralName();
			name.decode(r);
			list.add(name);
		}
		r.endConstructed();
	}
	
	/**
	 * Encode a GeneralName sequence
	 * @param list The sequence of GeneralNames
	 * @param w The ASN.1 writer
	 */
	public static void encodeSequence(Vector<GeneralName> list, DerWriter w) {
		encodeSequenceTagged(list, 48, w);
	}
	
	public static void encodeSequenceTagged(Vector<GeneralName> list, int tag, DerWriter w) {
		w.beginConstructed(tag);
	    for (int i = 0; i < list.size(); i++) {
			GeneralName name = list.get(i);
			name.encode(w);
	    }
		w.endConstructed();
	}
}
