package BelviLin;

/** Where a query's rows come from: the query's context, its columns and the table it reads. */
abstract class BaseRowSource {
	protected final QueryContext context;
	protected ColumnInfo[] columns;
	protected String catalog, schema, tableName;
	protected ServerInfo server;

	protected BaseRowSource(QueryContext context, ColumnInfo[] columns) {
		this.context = context;
		this.columns = columns;
	}

	/** Settles the columns before the rows are read. */
	public abstract void prepare();

	public abstract void setCatalog(String catalog);

	public abstract void setSchema(String schema);

	public abstract void setServer(ServerInfo server);

	public abstract void setTableName(String name);
}
