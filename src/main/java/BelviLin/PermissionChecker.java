package BelviLin;

/** The server's own databases (INFORMATION_SCHEMA, mysql) are read-only; its other databases are open to its users. */
class PermissionChecker {
	private final boolean system;

	private PermissionChecker(boolean system) {
		this.system = system;
	}

	public static PermissionChecker of(SchemaCache catalog, SchemaDatabase database) {
		return new PermissionChecker(database.getProvider().isEmpty());
	}

	public boolean isGranted(String user, String permission) {
		return !system || permission.equals("SELECT");
	}
}
