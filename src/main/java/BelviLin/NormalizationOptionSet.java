package BelviLin;

import java.util.Arrays;
import java.util.List;

/** The normalization options named in a comma-separated list. */
public class NormalizationOptionSet {
	public final List<String> names;

	private NormalizationOptionSet(List<String> names) { this.names = names; }

	public static NormalizationOptionSet parse(String options) { return new NormalizationOptionSet(Arrays.asList(options.split("\\s*,\\s*"))); }

	public boolean contains(String name) { return names.stream().anyMatch(name::equalsIgnoreCase); }
}
