package BelviLin;

import java.util.Map;
import java.util.TreeMap;

/** A procedure parameter or result column: name, kind (1 = input parameter), java.sql.Types code, description, attributes. */
public class ForeignKeyInfo {
	private final String name, description;
	private final int type, typeCode;
	private final Map<String, String> attributes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public ForeignKeyInfo(String name, int type, int typeCode, String description, Map<String, String> attributes) {
		this.name = name;
		this.type = type;
		this.typeCode = typeCode;
		this.description = description;
		if (attributes != null) {
			this.attributes.putAll(attributes);
		}
	}

	public String getName() { return name; }
	public String getDescription() { return description; }
	public int getType() { return type; }
	public int getTypeCode() { return typeCode; }
	public String getAttribute(String name) { return attributes.getOrDefault(name, ""); }
}
