package BelviLin;

import java.util.Hashtable;

/**
 * Reads a JSON column of a cursor's current row by JSON path: getValue gives the scalar a path leads to,
 * getRelationColumns the names that end the path read (the columns of a nested query over it).
 * The subclass supplies the path matcher through the template methods.
 */
abstract class AbstractValueParser {
	protected final ResultCursor cursor;
	protected final int columnIndex;
	protected final AdapterVersion version;

	protected AbstractValueParser(ResultCursor cursor, int columnIndex, AdapterVersion version) throws Exception {
		if (columnIndex < 0 || columnIndex >= cursor.getColumnCount()) {
			throw new EngineException("The cursor has no column " + columnIndex + ".");
		}
		this.cursor = cursor;
		this.columnIndex = columnIndex;
		this.version = version;
	}

	/** The scalar at the path ("" or "$": the whole value, named "##value") in the current row; null when there is none. */
	public String getValue(String path) throws Exception {
		boolean[] read = read(path); // {object or array, root}
		String resolved = read == null ? null : resolvePath(read[1] ? "##value" : normalizeSearchPath(path));
		return resolved == null ? null : getValueExpression(resolved);
	}

	/** Of the names, those that end the path in the current row, as paths: the columns of a nested query over its value. */
	public Hashtable<String, int[]> getRelationColumns(String path, String... names) throws Exception {
		Hashtable<String, int[]> columns = new Hashtable<>();
		for (String name : read(path) == null ? new String[0] : names) {
			if (matchesPath(name, getSegmentCount())) {
				addRelationColumn(resolvePath(buildPath(name, getSegmentCount() - 1, false)), columns);
			}
		}
		return columns;
	}

	/** Reads the current row's column at the path; null when the column is null. */
	private boolean[] read(String path) throws Exception {
		reset(true);
		Object value = cursor.getValue(columnIndex);
		return value == null ? null : parse(normalizeSearchPath(path), value.toString());
	}

	/** $ and the first count segments of the path read, then name (['name'] when quoted). */
	protected String buildPath(String name, int count, boolean quoted) {
		StringBuilder path = new StringBuilder("$");
		for (int i = 0; i < Math.min(count, getSegmentCount()); i++) {
			path.append("['").append(getSegment(i)).append("']");
		}
		return path.append(quoted ? "['" + name + "']" : "." + name).toString();
	}

	/** A path ($...) or "##value" as is; a path that starts with a name is under $. */
	protected String resolvePath(String value) {
		return value.startsWith("$") || value.equals("##value") ? value : "$." + value;
	}

	protected abstract String normalizeSearchPath(String path);

	protected abstract void reset(boolean forNestedQuery) throws Exception;

	protected abstract boolean matchesPath(String value, int index);

	protected abstract String getValueExpression(String path) throws Exception;

	protected abstract int getSegmentCount();

	protected abstract String getSegment(int index);

	/** Reads the value at the search path: {the value is an object or array, the path is the root}. */
	protected abstract boolean[] parse(String searchPath, String value);

	protected abstract void addRelationColumn(String valueExpression, Hashtable<String, int[]> relationColumns);
}
