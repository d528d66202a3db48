package BelviLin;

import java.util.List;

/** One side of a comparison: a column (column, value = its QuickBooks name), a literal (value), a list (values) or NULL; text is the name as written. */
public class ValueHolder {
	public AttributeFormatter.OperandType kind = AttributeFormatter.OperandType.NULL;
	public String value, text;
	public List<String> values;
	public ColumnInfo column;

	public String getValue() { return value; }
	public ColumnInfo getColumn() { return column; }
	public boolean isNull() { return value == null && values == null; }
}
