package BelviLin;

/** The value of one system variable in a scope. */
class ShowVariableStatement extends Node {
	private final String scope, name;

	public ShowVariableStatement(String scope, String name) {
		this.scope = scope;
		this.name = name;
	}

	public String getScope() {
		return scope;
	}

	public String getName() {
		return name;
	}
}
