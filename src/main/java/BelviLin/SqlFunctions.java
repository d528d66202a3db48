package BelviLin;

/** The functions the server answers itself. */
class SqlFunctions {
	public static final String CONNECTION_ID = "CONNECTION_ID", USER_NAME = "USER", DATABASE = "DATABASE", VERSION = "VERSION",
			LAST_INSERT_ID = "LAST_INSERT_ID", IDENTITY = "@@IDENTITY", USER_AT_HOST = "CURRENT_USER";
	private static final String[] NAMES = { CONNECTION_ID, USER_NAME, "SESSION_USER", "SYSTEM_USER", DATABASE, "SCHEMA", VERSION,
			LAST_INSERT_ID, USER_AT_HOST };

	/** The server function a SELECT without FROM consists of (one call without arguments), or null. */
	public static String getFunctionName(Node statement) {
		if (!(statement instanceof ConstantRow) || statement.getFromClause() != null || statement.getColumns().size() != 1
				|| !(statement.getColumns().get(0) instanceof FunctionCall)) {
			return null;
		}
		FunctionCall call = (FunctionCall) statement.getColumns().get(0);
		for (String name : NAMES) {
			if (name.equalsIgnoreCase(call.getFunctionName()) && call.getArguments().isEmpty()) {
				return name.equals("SCHEMA") ? DATABASE : name.endsWith("_USER") ? USER_NAME : name;
			}
		}
		return null;
	}
}
