package BelviLin;

import java.util.Hashtable;

public class ColumnMetadata extends ColumnInfo {
	public ColumnMetadata(int ordinal, String catalogName, String schemaName, String tableName, String baseTableName, String name, String label,
			int sqlType, int subType, int columnSize, int precision, int scale, boolean key, boolean autoIncrement, boolean caseSensitive,
			boolean nullable, boolean filterable, boolean readOnly, boolean pseudoColumn, String description, String references, Hashtable<String, String> properties) {
		super(ordinal, catalogName, schemaName, tableName, baseTableName, name, label, sqlType, subType, columnSize, precision, scale, key, autoIncrement,
				caseSensitive, nullable, filterable, readOnly, pseudoColumn, description, references, properties);
	}
}
