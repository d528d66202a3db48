package BelviLin;

/** A user's session in the catalog. */
class SessionFactory {
	private final SchemaConfig config;

	public SessionFactory(String user) {
		this.config = new SchemaConfig(user);
	}

	public SchemaConfig getConfig() {
		return config;
	}

	public String getUser() {
		return config.getName();
	}
}
