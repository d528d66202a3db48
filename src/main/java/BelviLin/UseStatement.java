package BelviLin;

/** USE database. */
public class UseStatement extends Node {
	protected final String database;

	public UseStatement(QueryVisitor context, String database) {
		super(context);
		this.database = database;
	}

	public String getDatabaseName() {
		return database;
	}

	@Override
	public String getObjectName() {
		return database;
	}
}
