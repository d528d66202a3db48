package BelviLin;

import java.util.Hashtable;

/** A column of a table: JDBC-style description plus the schema file's other:* attributes (names case-insensitive). */
public class ColumnInfo {
	public String name, tableName, schemaName, catalogName, baseTableName, label, description = "", references = "", values = "";
	public String dataType = "string", internalName = "", filterName = "", aggregate = "";
	public int ordinal = -1, sqlType = 12, subType, columnSize = -1, precision, scale;
	public boolean key, autoIncrement, caseSensitive, nullable = true, filterable, readOnly, pseudoColumn, required, hidden, standardColumn = true;
	private final Hashtable<String, String> other = new Hashtable<>();

	public ColumnInfo(String name, String tableName, String schemaName, String catalogName) {
		this.name = this.label = name;
		this.tableName = this.baseTableName = tableName;
		this.schemaName = schemaName;
		this.catalogName = catalogName;
	}

	public ColumnInfo(String name, String label) { this(name, null, null, null); this.label = label; }

	public ColumnInfo(int ordinal, String catalogName, String schemaName, String tableName, String baseTableName, String name, String label,
			int sqlType, int subType, int columnSize, int precision, int scale, boolean key, boolean autoIncrement, boolean caseSensitive,
			boolean nullable, boolean filterable, boolean readOnly, boolean pseudoColumn, String description, String references, Hashtable<String, String> properties) {
		this(name, tableName, schemaName, catalogName);
		this.ordinal = ordinal; this.baseTableName = baseTableName; this.label = label;
		this.sqlType = sqlType; this.subType = subType; this.columnSize = columnSize; this.precision = precision; this.scale = scale;
		this.key = key; this.autoIncrement = autoIncrement; this.caseSensitive = caseSensitive; this.nullable = nullable;
		this.filterable = filterable; this.readOnly = readOnly; this.pseudoColumn = pseudoColumn;
		this.dataType = TypeMapper.toTypeName(sqlType);
		this.description = description == null ? "" : description;
		this.references = references == null ? "" : references;
		if (properties != null) {
			properties.forEach(this::setOtherProperty);
		}
	}

	public String getName() { return name; }
	public String getColumnName() { return name; }
	public String getLabel() { return label; }
	public String getTableName() { return tableName; }
	public String getBaseSchemaName() { return schemaName; }
	public String getBaseCatalogName() { return catalogName; }
	/** JDBC type code of dataType. */
	public int getDataType() { return dataType == null ? sqlType : TypeMapper.typeCode(dataType); }
	public int getColumnSize() { return columnSize; }
	public int getPrecision() { return precision; }
	public int getScale() { return scale; }
	public String getDescription() { return description; }
	public String getReferences() { return references; }
	public String getValues() { return values; }
	public String getInternalName() { return internalName; }
	public String getFilterName() { return filterName; }
	public String getAggregate() { return aggregate; }
	public boolean isKey() { return key; }
	public boolean isReadOnly() { return readOnly; }
	public boolean isRequired() { return required; }
	public boolean isHidden() { return hidden; }
	public boolean isFilterable() { return filterable; }
	public boolean isPseudoColumn() { return pseudoColumn; }
	public boolean isNullable() { return nullable; }
	/** Line-item group number (other:group), -1 when none. */
	public int getGroup() { return StringUtils.toInt(getAttribute("other:group"), -1); }

	/** The other:* attribute ("" when not set). */
	public String getAttribute(String name) { return other.getOrDefault(name.toLowerCase(), ""); }
	public String getProperty(String name) { return getAttribute(name); }
	public void setOtherProperty(String name, String value) { other.put(name.toLowerCase(), value == null ? "" : value); }
	public Hashtable<String, String> getOtherProperties() { return other; }
}
