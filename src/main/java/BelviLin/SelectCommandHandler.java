/*
 * Handles a select command. It parses the command text and checks that the session user may read
 * the target table. It then returns either a task that sends an access-denied error or, after
 * running the query, a task carrying the formatted result summary.
 */
package BelviLin;

final class SelectCommandHandler extends AbstractExecuteCommand
{
	private final ResultFormatter formatter;

	public SelectCommandHandler(TaskContext context, CommandOptions options, ResultFormatter formatter)
	{
		super(context, options);
		this.formatter = formatter;
	}

	@Override
	public CommandResult execute(Command command) throws Exception
	{
		this.logger.log(2, this.context.getConnectionId(), Command.typeName(command.getType()) + ' ' + command.getText());
		ParsedStatement statement = ParsedStatement.parse(command.getText(), DialectBase.getInstance());
		TableReference table = TableReference.of(statement.getTableName(), statement.getSchemaName());
		String catalog = this.catalogResolver.resolve(table).getName();
		// The check uses the catalog resolved from the table name and schema; a refusal is logged
		// and answered without opening any connection.
		AccessChecker checker = AccessChecker.create(this.context.getServer().catalogs, this.context.getServer().catalogs.lookup(catalog));
		if (!checker.isAllowed(this.context.getSession().user.getName(), table.getName()))
		{
			// The message names the user, the host and the table as written in the statement.
			String message = MessageFormatter.format("Access denied for user \'{0}\'@\'{1}\'. {2}", new Object[]{this.context.getSession().user.getName(), this.context.getSession().user.getHost(), MessageFormatter.format("The user {0} does not have the permission for {1}", new Object[]{this.context.getSession().user.getName(), statement.getTableName()})});
			this.logger.log(0, this.context.getConnectionId(), message);
			ServerError error = ServerError.ACCESS_DENIED.withMessage(message);
			return new AccessDeniedResult(this.context, error);
		}
		else
		{
			int sequenceId = this.context.getSequenceId();
			// Only schema-qualified statements pass through the transformer, and this happens
			// before tables are collected.
			if (statement.getSchemaName() != null)
			{
				SqlTransformer transformer = new SqlTransformer(this.context.getConnectionId());
				transformer.transform(statement);
			}

			TableCollector collector = new TableCollector(statement);
			// Tables are collected after any transform; the connection is opened and the statement
			// prepared for those tables before it executes.
			BaseConnection connection = this.connect(collector.getTables());
			this.prepare(statement, collector.getTables());
			QueryHandle handle = connection.execute(statement);
			FormattedResult result = this.formatter.format(sequenceId, catalog, handle);
			// The row count is narrowed to int for the summary.
			return new EncryptionTask(this.context, new ResultSummary((int)result.count, result.status, result.warnings));
		}
	}
}
