package BelviLin;

// GeneralSubtree: SEQUENCE { base GeneralName, [0] minimum DEFAULT 0, [1] maximum OPTIONAL }
class PrimaryEntry {
	public GeneralName base = new GeneralName();

	public void parse(AsnReader reader) {
		reader.enter(48);
		base.decode(reader);
		reader.exit();
	}
}
