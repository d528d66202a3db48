package BelviLin;

/** The summary after the rows of a result set: row count, status flags, warnings. */
class KeyMaterial {
	public final int count;
	public final int status;
	public final int warnings;

	public KeyMaterial(int count, int status, int warnings) {
		this.count = count;
		this.status = status;
		this.warnings = warnings;
	}
}
