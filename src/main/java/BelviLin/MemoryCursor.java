package BelviLin;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** A ResultCursor over rows held in memory: column names, their java.sql.Types codes, and the rows. */
public class MemoryCursor implements ResultCursor {
	final String[] names;
	final int[] types;
	final List<Object[]> rows;
	private final int updateCount;
	private ColumnInfo[] columns;
	private Callback listener;
	private int position = -1;
	/** Lower-case names of the columns the table only takes as inputs; with "*" also every name it doesn't have. */
	Set<String> inputs = Set.of();
	/** The table (alias) each column belongs to, for alias.col names; null when no column has one. */
	String[] tables;

	public MemoryCursor(String[] names, int[] types, List<Object[]> rows) {
		this(names, types, rows, -1);
	}

	private MemoryCursor(String[] names, int[] types, List<Object[]> rows, int updateCount) {
		this.names = names;
		this.types = types;
		this.rows = rows;
		this.updateCount = updateCount;
	}

	public static MemoryCursor updated(int count) {
		return new MemoryCursor(new String[0], new int[0], new ArrayList<>(), count);
	}

	/** Keeps the source table's column definitions (for getColumns), by position. */
	MemoryCursor withColumns(ColumnInfo[] columns) {
		this.columns = columns;
		return this;
	}

	/** The column's index: by table and name when it is qualified and such a column exists, else the first of the name; -1 if none. */
	int find(ColumnPair c) {
		int first = -1;
		for (int i = 0; i < names.length; i++) {
			if (names[i].equalsIgnoreCase(c.getName())) {
				if (!c.isQualified() || tables != null && c.getTable().getName().equalsIgnoreCase(tables[i])) {
					return i;
				}
				first = first < 0 ? i : first;
			}
		}
		return first;
	}

	/** Names every column as one of the table (alias). */
	MemoryCursor qualify(String table) {
		tables = new String[names.length];
		Arrays.fill(tables, table);
		return this;
	}

	boolean isInput(String name) {
		return inputs.contains(name.toLowerCase()) || inputs.contains("*") && Arrays.stream(names).noneMatch(name::equalsIgnoreCase);
	}

	@Override
	public boolean next() throws Exception {
		if (position < rows.size()) {
			position++;
		}
		if (position < rows.size() && listener != null) {
			listener.accept(rows.get(position));
		}
		return position < rows.size();
	}

	@Override
	public boolean isFirstRow() {
		return position == 0 && !rows.isEmpty();
	}

	@Override
	public boolean isAfterLast() {
		return position >= rows.size();
	}

	@Override
	public boolean isRowPresent(int rowIndex) {
		return rowIndex >= 0 && rowIndex < rows.size();
	}

	@Override
	public void reset() {
		position = -1;
	}

	@Override
	public ColumnInfo[] getColumns() {
		if (columns == null || columns.length != names.length) {
			columns = new ColumnInfo[names.length];
			for (int i = 0; i < names.length; i++) {
				columns[i] = LogicalViewProvider.newColumn(names[i], types[i]);
			}
		}
		return columns;
	}

	@Override
	public Object getValue(int columnIndex) throws Exception {
		if (position < 0 || position >= rows.size()) {
			throw ErrorFactory.create(0, ErrorCategory.SQL, "The cursor is not on a row.");
		}
		return rows.get(position)[columnIndex];
	}

	@Override
	public Object getValueAt(int row, int columnIndex) {
		return rows.get(row)[columnIndex];
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return names.length;
	}

	public String getColumnName(int columnIndex) {
		return names[columnIndex];
	}

	public int getColumnType(int columnIndex) {
		return types[columnIndex];
	}

	@Override
	public void setListener(Callback listener) {
		this.listener = listener;
	}

	@Override
	public int getUpdateCount() {
		return updateCount;
	}

	/** The value as the Java type of the java.sql.Types code; text is parsed (dates in ISO or US form). */
	public static Object convert(Object v, int type) {
		if (v == null) {
			return null;
		}
		String s = v instanceof Timestamp ? v.toString().replaceAll("\\.0$", "") : v.toString();
		switch (type) {
		case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR: case Types.LONGNVARCHAR: case Types.CLOB:
			return v instanceof Double && !((Double) v).isInfinite() && (Double) v == Math.rint((Double) v) ? new BigDecimal(s).stripTrailingZeros().toPlainString() : s;
		case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
			return v instanceof Number ? ((Number) v).intValue() : new BigDecimal(s.trim()).intValueExact();
		case Types.BIGINT:
			return v instanceof Number ? ((Number) v).longValue() : new BigDecimal(s.trim()).longValueExact();
		case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
			return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(s.trim());
		case Types.DECIMAL: case Types.NUMERIC:
			return v instanceof BigDecimal ? v : new BigDecimal(s.trim());
		case Types.BIT: case Types.BOOLEAN:
			return v instanceof Boolean ? v : v instanceof Number ? ((Number) v).doubleValue() != 0 : toBoolean(s);
		case Types.DATE:
			return v instanceof Date ? v : new Date(millis(v));
		case Types.TIME:
			return v instanceof Time ? v : new Time(millis(v));
		case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
			return v instanceof Timestamp ? v : new Timestamp(millis(v));
		default:
			return v;
		}
	}

	private static boolean toBoolean(String s) {
		if (s.equalsIgnoreCase("true") || s.equals("1")) {
			return true;
		} else if (s.equalsIgnoreCase("false") || s.equals("0")) {
			return false;
		}
		throw new IllegalArgumentException("Not a boolean: '" + s + "'.");
	}

	private static long millis(Object v) {
		return v instanceof java.util.Date ? ((java.util.Date) v).getTime() : DateHelper.parse(v.toString(), false, true).toMillis();
	}
}
