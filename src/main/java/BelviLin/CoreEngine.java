package BelviLin;

/** ResourceWrapper's engine: an XML-schema-like component whose job the first commit does not show; decode reads or sets a setting like config. */
public class CoreEngine extends ComponentCore {
	public CoreEngine(Object events, Object owner) {
		super(events, owner);
	}

	public void setValidating(boolean validating) { set("Validating", validating); }
	public void setDepth(int depth) { set("Depth", depth); }
	public void setNamespace(String namespace) { set("Namespace", namespace); }
	public void setPrefix(String prefix) { set("Prefix", prefix); }
	public void setSchemaLocation(String schemaLocation) { set("SchemaLocation", schemaLocation); }
	public void setTargetNamespace(String targetNamespace) { set("TargetNamespace", targetNamespace); }
	public void setDefaultNamespace(String defaultNamespace) { set("DefaultNamespace", defaultNamespace); }

	public String decode(String setting) { return config(setting); }
}
