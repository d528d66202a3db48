/*
 * Runs an ALTER TABLE statement through the shared executor path. execute builds a request state
 * and context, prepares and stores the cursor, and runs it with the statement's parameters and
 * options; it then optionally clears the schema cache. afterExecute adds a log entry after the
 * base hook.
 */
package BelviLin;

/**
 * ALTER TABLE statement.
 */
class AlterTableStatement extends QueryExecutor {

    /**
     * {@inheritDoc}
     */
    @Override
    public void afterExecute() throws Exception {
        super.afterExecute();
        // Logging is reached only if the base afterExecute returns without throwing.
        if (logEnabled) {
            logStatement(1, "ALTER");
        }
    }

    @Override
    public ResultCursor execute() throws Exception {
        ClientRequestState clientRequestState = new ClientRequestState(statement, statementId, null, null);
        ExecutorContext context = createContext();
        cursor = prepare(context, clientRequestState);

        ResultCursor result = context.run(cursor, parameters, options);

        // A failure while resetting the cache is logged and swallowed, so the ALTER result is
        // still returned.
        if (connection.getBoolean(ConnectionProperty.ResetSchemaCacheOnDDL, false)) {
            try {
                resetSchemaCache();
            } catch (Exception e) {
                connection.log(
                        3,
                        LogLevel.DDL,
                        "Resetting cache in ALTER TABLE statement is failed. Error: " + StringUtils.errorMessage(e));
            }
        }

        return result;
    }
}
