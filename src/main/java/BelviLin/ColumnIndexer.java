package BelviLin;

import java.util.HashMap;

/** Hands out column names, numbering a name again when it was already given (Name, Name2, Name3...). */
public class ColumnIndexer {
	private final HashMap<String, Integer> used = new HashMap<>();

	public String getUniqueName(String name) {
		int n = used.merge(name.toLowerCase(), 1, Integer::sum);
		return n == 1 ? name : name + n;
	}
}
