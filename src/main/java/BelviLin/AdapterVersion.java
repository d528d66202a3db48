package BelviLin;

/** The version of the adapter a column's values come from. */
final class AdapterVersion {
	public final int major;
	public final int minor;

	public AdapterVersion(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	@Override
	public String toString() {
		return major + "." + minor;
	}
}
