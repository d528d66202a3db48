package BelviLin;

import java.util.LinkedHashMap;
import java.util.Map;

// Directory attribute OIDs and their short names (the map goes OID -> name).
class AttributeTable {
	public static final Map<String, String> NAME_TO_OID = new LinkedHashMap<>();

	static {
		NAME_TO_OID.put("2.5.4.3", "CN");
		NAME_TO_OID.put("2.5.4.4", "SN");
		NAME_TO_OID.put("2.5.4.5", "SERIALNUMBER");
		NAME_TO_OID.put("2.5.4.6", "C");
		NAME_TO_OID.put("2.5.4.7", "L");
		NAME_TO_OID.put("2.5.4.8", "ST");
		NAME_TO_OID.put("2.5.4.9", "STREET");
		NAME_TO_OID.put("2.5.4.10", "O");
		NAME_TO_OID.put("2.5.4.11", "OU");
		NAME_TO_OID.put("2.5.4.12", "T");
		NAME_TO_OID.put("2.5.4.42", "G");
		NAME_TO_OID.put("2.5.4.43", "I");
		NAME_TO_OID.put("1.2.840.113549.1.9.1", "E");
		NAME_TO_OID.put("0.9.2342.19200300.100.1.25", "DC");
		NAME_TO_OID.put("0.9.2342.19200300.100.1.1", "UID");
	}
}
