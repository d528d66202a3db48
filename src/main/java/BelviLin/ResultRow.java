package BelviLin;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/** Multi-valued row: names match case-insensitively, a name may repeat ("name#" appends), values are also reachable by index. */
public class ResultRow {
	private Vector<String> names = new Vector<>();
	private Vector values = new Vector();
	private HashMap<String, Integer> columnIndex;
	public boolean active = true, lineGroup, intermediate, changed;

	private int find(String name, int n) {
		for (int i = 0; i < names.size(); i++) {
			if (names.get(i).equalsIgnoreCase(name) && n-- == 0) {
				return i;
			}
		}
		Integer i = n == 0 && columnIndex != null && name != null ? columnIndex.get(name.toLowerCase()) : null;
		return i != null && i < values.size() ? i : -1;
	}

	private String text(int i) {
		Object v = i < 0 || i >= values.size() ? "" : values.get(i);
		return v == null ? null : v.toString();
	}

	public String getValue(String name, int n) { return text(find(name, n)); }
	public String getValueAt(String name, int n) { return getValue(name, n); }
	public String getAt(String name, int n) { return getValue(name, n); }

	/** Value of the first entry with this name, "" when absent. */
	public String getValue(String name) { return getValue(name, 0); }
	public String get(String name) { return getValue(name, 0); }
	public String getParam(String name) { return getValue(name, 0); }
	public String getString(String name) { return getValue(name, 0); }
	public String getProperty(String name) { return getValue(name, 0); }

	public String getValueAt(int i) { return text(i); }
	public String getValue(int i) { return text(i); }
	public String get(int i) { return text(i); }

	public int indexOf(String name) { return find(name, 0); }

	public int getCount(String name) {
		int n = (int) names.stream().filter(x -> x.equalsIgnoreCase(name)).count();
		return n == 0 && find(name, 0) >= 0 ? 1 : n;
	}
	public int count(String name) { return getCount(name); }

	/** Sets the value; "name#" appends another value under name. */
	@SuppressWarnings("unchecked")
	public void put(String name, String value) {
		if (name.endsWith("#")) {
			names.add(name.substring(0, name.length() - 1));
			values.add(value);
			return;
		}
		int i = find(name, 0);
		if (i < 0) {
			names.add(name);
			values.add(value);
			return;
		}
		values.set(i, value);
		for (int j = names.size() - 1; j > i; j--) {
			if (names.get(j).equalsIgnoreCase(name)) {
				names.remove(j);
				values.remove(j);
			}
		}
	}
	public void set(String name, String value) { put(name, value); }
	public void setValue(String name, String value) { put(name, value); }
	public void setParam(String name, String value) { put(name, value); }
	public void setField(String name, String value) { put(name, value); }

	/** Sets the n-th value of name, appending when there are fewer. */
	@SuppressWarnings("unchecked")
	public void set(String name, String value, int n) {
		int i = find(name, n);
		if (i < 0) {
			put(name + "#", value);
		} else {
			values.set(i, value);
		}
	}

	public void setAt(String name, String value, int n) { set(name, value, n); }

	public void remove(String name) {
		for (int j = names.size() - 1; j >= 0; j--) {
			if (names.get(j).equalsIgnoreCase(name)) {
				names.remove(j);
				values.remove(j);
			}
		}
	}

	public void reset() {
		names = new Vector<>();
		values = new Vector();
		columnIndex = null;
	}
	public void reset(boolean all) { reset(); }

	public boolean hasValues() { return !values.isEmpty(); }

	public Vector<String> getColumns() { return names; }
	public Vector getValues() { return values; }

	@SuppressWarnings("unchecked")
	public void setColumns(Vector columns) { names = new Vector<>(columns); }
	public void setHeaders(Vector columns) { setColumns(columns); }
	public void setValues(Vector row) { values = new Vector(row); }
	public void addRow(Vector row) { setValues(row); }
	public void writeRow(Vector row) { setValues(row); }

	/** Replaces the content with the entries of the map. */
	public void setValues(Map map) {
		reset();
		for (Object key : map.keySet()) {
			put(String.valueOf(key), map.get(key) == null ? null : map.get(key).toString());
		}
	}
	public void setRecords(HashMap map) { setValues(map); }

	/** The current entries; clearing the map clears the row. */
	@SuppressWarnings("unchecked")
	public HashMap getRecords() {
		HashMap map = new HashMap() {
			@Override
			public void clear() {
				super.clear();
				reset();
			}
		};
		for (int i = 0; i < names.size(); i++) {
			map.putIfAbsent(names.get(i), values.get(i));
		}
		return map;
	}

	/** Lower-case column name -> index of its first value. */
	public HashMap<String, Integer> getColumnIndex() {
		if (columnIndex != null) {
			return columnIndex;
		}
		HashMap<String, Integer> map = new HashMap<>();
		for (int i = names.size() - 1; i >= 0; i--) {
			map.put(names.get(i).toLowerCase(), i);
		}
		return map;
	}
	public HashMap getMap() { return getColumnIndex(); }
	public void setColumnIndex(HashMap<String, Integer> map) { columnIndex = map; }
	public void setMap(HashMap map) { setColumnIndex(map); }

	public String[] getNames() { return names.toArray(new String[0]); }
	public String[] names() { return getNames(); }
	public String[] getKeys() { Set<String> keys = getColumnIndex().keySet(); return keys.toArray(new String[0]); }

	/** Names matching a pattern where '*' stands for any text, case-insensitively. */
	public String[] getNames(String pattern) {
		String regex = "(?i)\\Q" + pattern.replace("*", "\\E.*\\Q") + "\\E";
		return names.stream().filter(n -> n.matches(regex)).distinct().toArray(String[]::new);
	}

	public void setChanged(boolean on) { changed = on; }
	public void setModified(boolean on) { changed = on; }
	public void setComplete(boolean on) { changed = on; }
	public void setActive(boolean on) { active = on; }
	public void setLineGroup(boolean on) { lineGroup = on; }
	public void setIntermediate(boolean on) { intermediate = on; }

	/** The row is always delivered at once; these output switches have nothing to change. */
	public void setStreaming(boolean on) {}
	public void setHeaderEnabled(boolean on) {}

	public ResultRow copy() {
		ResultRow row = new ResultRow();
		row.names = new Vector<>(names);
		row.values = new Vector(values);
		row.columnIndex = columnIndex;
		return row;
	}

	/** The row as a table: getColumnKeys() gives each name's column, row i of getMasterTable() the i-th values (report column lists). */
	public HashMap getColumnKeys() { return getColumnIndex(); }
	public void setColumnKeys(HashMap map) { setColumnIndex(map); }
	public void setValue(String name, String value, int n) { set(name, value, n); }

	@SuppressWarnings("unchecked")
	public Vector getMasterTable() {
		HashMap<String, Integer> keys = getColumnIndex();
		int width = keys.values().stream().mapToInt(i -> i + 1).max().orElse(0), height = keys.keySet().stream().mapToInt(this::getCount).max().orElse(0);
		Vector table = new Vector();
		for (int i = 0; i < height; i++) {
			Vector row = new Vector();
			row.setSize(width);
			for (String k : keys.keySet()) {
				row.set(keys.get(k), i < getCount(k) ? getValue(k, i) : null);
			}
			table.add(row);
		}
		return table;
	}

	/** Replaces the content with the table's rows, read through the column keys set before. */
	public void setMasterTable(Vector table) {
		HashMap<String, Integer> keys = getColumnIndex();
		names = new Vector<>();
		values = new Vector();
		columnIndex = null;
		for (Object row : table) {
			keys.entrySet().stream().sorted(Map.Entry.comparingByValue()).forEach(k -> {
				Object v = k.getValue() < ((Vector) row).size() ? ((Vector) row).get(k.getValue()) : null;
				if (v != null) {
					put(k.getKey() + "#", v.toString());
				}
			});
		}
	}

	public void set(Map map) { setValues(map); }
}
