package BelviLin;

/** The parameters of a procedure (a Create...Report procedure for ReportTable): inputs (type 1) and result columns. */
public class ParameterMetadata {
	private final ForeignKeyInfo[] parameters;

	public ParameterMetadata(ForeignKeyInfo[] parameters) { this.parameters = parameters; }

	public ForeignKeyInfo[] getParameters() { return parameters; }

	/** The parameter of this name (case-insensitive), or null. */
	public ForeignKeyInfo getParameter(String name) {
		for (ForeignKeyInfo p : parameters) {
			if (p.getName().equalsIgnoreCase(name)) {
				return p;
			}
		}
		return null;
	}
}
