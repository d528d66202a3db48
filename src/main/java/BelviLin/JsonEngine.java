package BelviLin;

/**
 * ValueConverter's engine: converts JSON text to XML (DataWriter's JSON reading: members become elements, array
 * elements repeat their member's name) under a root element "json", in Namespace when set. Invalid JSON: EngineException.
 */
public class JsonEngine extends ComponentCore {
	public JsonEngine(Object events, Object owner) {
		super(events, owner);
	}

	public void setValidating(boolean validating) { set("Validating", validating); }
	public void setBuffer(byte[] buffer) { set("Buffer", buffer); }
	public void setLevel(int level) { set("Level", level); }
	public void setNamespace(String namespace) { set("Namespace", namespace); }
	public void setEncoding(String encoding) { set("Encoding", encoding); }

	public String convertValue(String json) {
		String xml;
		try {
			xml = DataWriter.jsonToXml(json, "json");
		} catch (RuntimeException e) {
			throw new EngineException(e, 2006, "Invalid JSON: " + e.getMessage());
		}
		String namespace = getString("Namespace");
		return namespace.isEmpty() ? xml : "<json xmlns=\"" + StringUtils.escapeXml(namespace) + "\"" + xml.substring(5);
	}
}
