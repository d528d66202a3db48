package BelviLin;

/** The fields of an OK packet. */
class WriteParams {
	private final long affectedRows;
	private final long insertId;
	private final int warnings;
	private final String message;

	public WriteParams(int affectedRows) {
		this(affectedRows, 0, 0, "");
	}

	public WriteParams(long affectedRows, long insertId, int warnings, String message) {
		this.affectedRows = affectedRows;
		this.insertId = insertId;
		this.warnings = warnings;
		this.message = message;
	}

	public long getInput() {
		return affectedRows;
	}

	public long getOffset() {
		return insertId;
	}

	public int getLength() {
		return warnings;
	}

	public String getOptions() {
		return message;
	}
}
