package BelviLin;

/** A metadata request (SHOW COLUMNS, DESCRIBE...) by kind; kind 10 flushes the audit log first. */
class MetadataStatement extends Node {
	private final int kind;

	public MetadataStatement(int kind) {
		this.kind = kind;
	}

	public int getKind() {
		return kind;
	}
}
