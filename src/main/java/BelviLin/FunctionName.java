package BelviLin;

/** The variance aggregates: sample or population, variance or standard deviation. */
public enum FunctionName {
	VAR(true, false), VARP(false, false), STDEV(true, true), STDEVP(false, true);

	final boolean sample, root;

	FunctionName(boolean sample, boolean root) {
		this.sample = sample;
		this.root = root;
	}

	/** The aggregate of that SQL name (any case), or null. */
	public static FunctionName find(String name) {
		for (FunctionName f : values()) {
			if (f.name().equalsIgnoreCase(name)) {
				return f;
			}
		}
		return null;
	}
}
