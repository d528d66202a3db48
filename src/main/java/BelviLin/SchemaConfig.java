package BelviLin;

/** The user of a session and the address it connects from. */
class SchemaConfig {
	private final String name;
	private String host = "";

	public SchemaConfig(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getHost() {
		return host;
	}

	public void setClientAddress(String host) {
		this.host = host;
	}
}
