package BelviLin;

/** A MySQL function the engine has under another name: the call is renamed and keeps its arguments and column name. */
final class FunctionRenameRule implements ExpressionRule {
	static final String[][] RENAMES = { { "NOW", "GETDATE" }, { "LOCALTIME", "GETDATE" }, { "LOCALTIMESTAMP", "GETDATE" },
			{ "SYSDATE", "SYSDATETIME" }, { "UTC_TIMESTAMP", "GETUTCDATE" }, { "CHAR_LENGTH", "LEN" }, { "CHARACTER_LENGTH", "LEN" },
			{ "STR_TO_DATE", "STRTODATE" }, { "REPEAT", "REPLICATE" } };
	private final String mysqlName, engineName;

	FunctionRenameRule(String mysqlName, String engineName) {
		this.mysqlName = mysqlName;
		this.engineName = engineName;
	}

	@Override
	public boolean canTranslate(ResolvedExpression item) {
		return item instanceof FunctionCall && mysqlName.equalsIgnoreCase(((FunctionCall) item).getName());
	}

	@Override
	public Expression translate(ResolvedExpression item) {
		FunctionCall f = (FunctionCall) item;
		return new FunctionCall(engineName, f.hasAlias() ? f.getAlias() : f.getName(), f.getArguments());
	}
}
