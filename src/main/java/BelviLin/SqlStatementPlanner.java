/*
 * Executes a client SQL batch. The text is parsed into statements, each is planned into a
 * CountingTask, and the tasks are combined into one CompositeCounter. Planning a statement means
 * logging it and rejecting parse errors, unknown databases and missing permissions with an
 * AccessDeniedResult. Otherwise it dispatches on the statement type to query planning, updates,
 * session commands (USE, SET, variables) or audit logging. The session's scope contexts and
 * current database are read and changed along the way. Each statement's elapsed time and success
 * are reported to the query monitor from a finally block.
 */
package BelviLin;

final class SqlStatementPlanner extends AbstractExecuteCommand {

    public SqlStatementPlanner(TaskContext context, SessionState result){
        super(context, result);
    }

    @Override
    public CountingTask execute(ClientQuery statement)
            throws Exception{
        ParsedStatement[] queries = ParsedStatement.parseAll(statement.getSql(), DialectBase.getInstance());
        CountingTask[] plans = new CountingTask[queries.length];
        for (int ix=0; ix<queries.length; ix++)
            plans[ix] = planStatement(queries[ix], ix+1<queries.length);
        return new CompositeCounter(plans);
    }

    private CountingTask planStatement(ParsedStatement query, boolean more)
            throws Exception{
        // begin, fail, key and table live outside the try so the finally block can report them
        // even after an early return.
        long begin = System.currentTimeMillis();
        boolean fail = false;
        String key = "";
        SchemaDatabase table = null;
        try{
            StatementInfo info = StatementInfo.of(query.getSql(), query.getStatement());
            // For user and database creation or alteration, the SQL that is logged and audited is
            // regenerated from the parsed tree by the dialect, not taken from the client's text.
            if (query.getStatement() instanceof CreateUserSpec ||
                query.getStatement() instanceof AlterUserStatement ||
                query.getStatement() instanceof CreateDatabaseOrUserStatement)
                info = StatementInfo.of(DialectBase.getInstance().toSql(query.getStatement()), query.getStatement());
            // stripLineBreaks keeps each logged statement on one line.
            output.log(2, context.getSessionId(), ClientQuery.commandName(3) + ": " + stripLineBreaks(info.getSql()));
            // On a parse error the statement is still passed to toNativeSql on the default
            // database's connection, or on the "__Default4Logging" connection when one exists. The
            // result is discarded and a PARSE_ERROR response is returned.
            if (query.getError() != null){
                output.log(0, context.getSessionId(), ExceptionMessages.describe(query.getError()));
                if (context.hasDefaultDatabase())
                    context.getConnections().get(context.getDefaultDatabase()).getPlanFactory().toNativeSql(query, null);
                else{
                    if (context.getConnections().get("__Default4Logging") != null)
                        context.getConnections().get("__Default4Logging").getPlanFactory().toNativeSql(query, null);
                }
                fail = true;
                return new AccessDeniedResult(context, ServerError.PARSE_ERROR.withMessage(StringHelper.getMessage(query.getError())));
            }
            // The target database is resolved from the statement; if the catalog has no such
            // database the request is rejected as UNKNOWN_DATABASE.
            key = databaseResolver.resolve(info).getName();
            table = context.getServer().catalog.getDatabase(key);
            if (null == table){
                String message = Messages.format("Unknown database '{0}'.", new Object[]{key});
                output.log(0, context.getSessionId(), message);
                fail = true;
                return new AccessDeniedResult(context, ServerError.UNKNOWN_DATABASE.withMessage(message));
            }
            PermissionChecker user = PermissionChecker.of(context.getServer().catalog, table);
            // Permission is checked by session user name against the permission the statement
            // requires; the denial message names user@host and the SQL.
            if (!user.isGranted(context.getSession().config.getName(), info.getRequiredPermission())){
                String message = ErrorMessages.format("Access denied for user '{0}'@'{1}'. {2}",
                        new Object[]{context.getSession().config.getName(), context.getSession().config.getHost(),
                        ErrorMessages.format("The user {0} does not have the permission for {1}",
                        new Object[]{context.getSession().config.getName(), info.getSql()})});
                output.log(0, context.getSessionId(), message);
                fail = true;
                return new AccessDeniedResult(context, ServerError.ACCESS_DENIED.withMessage(message));
            }
            Node request = info.getStatement();
            // The transformer runs on the whole parsed statement after the permission check and
            // before dispatch.
            if (request != null)
                new SqlTransformer(context.getSessionId()).transform(query);
            // A ConstantRow goes through planSelect. INSERT, UPDATE and DELETE each return the
            // affected-row count from executeUpdate. An IgnoredStatement drops through to the
            // default write result at the end.
            if (request instanceof ConstantRow){
                StreamedResultSet result = planSelect(query, table);
                return new ResultSetResponse(output, context, result, more);
            }
            else if (request instanceof InsertStatement){
                int count = executeUpdate(query, key);
                return new WriteTask(context, new WriteParams(count), more);
            }
            else if (request instanceof UpdateStatement){
                int count = executeUpdate(query, key);
                return new WriteTask(context, new WriteParams(count), more);
            }
            else if (request instanceof DeleteStatement){
                int count = executeUpdate(query, key);
                return new WriteTask(context, new WriteParams(count), more);
            }
            else if (request instanceof IgnoredStatement)
                ;
            else if (request instanceof CallStatement){
                StreamedResultSet result = planCall(query, key);
                return new ResultSetResponse(output, context, result, more);
            }
            else if (request instanceof ShowStatement){
                // SHOW results are produced by a plan factory bound to the resolved database, the
                // statement's object name and an open connection.
                QueryPlanFactory builder = new QueryPlanFactory();
                builder.setName(key);
                builder.setLabel(request.getObjectName());
                builder.setConnection(openConnection(key));
                return new ResultSetResponse(output, context, (StreamedResultSet)builder.createPlan(), more);
            }
            else if (request instanceof MetadataStatement){
                // A metadata request of kind 10 first flushes the pending audit records for this
                // session.
                if ((context.getServer().auditLog != null) && (((MetadataStatement)request).getKind() == 10))
                    context.getServer().auditLog.flush(context.getSessionId());
                // Metadata is built from the INFORMATION_SCHEMA connection, with the resolved
                // database's connection as plan factory.
                MetadataResultBuilder builder = new MetadataResultBuilder(context.getServer(), openConnection("INFORMATION_SCHEMA"), context.getColumnFlags());
                builder.setDatabase(key);
                builder.setPlanFactory(openConnection(key));
                builder.setRequest(query);
                return new ResultSetResponse(output, context, (StreamedResultSet)builder.build(), more);
            }
            else if (request instanceof SetStatement)
                applySetVariables((SetStatement)request);
            else if (request instanceof ShowVariableStatement){
                ShowVariableStatement command = (ShowVariableStatement)request;
                StreamedResultSet result = planVariable(command.getScope(), command.getName());
                return new ResultSetResponse(output, context, result, more);
            }
            else if (request instanceof EmptyResultStatement){
                StreamedResultSet result = planEmptyResult((EmptyResultStatement)request);
                return new ResultSetResponse(output, context, result, more);
            }
            else if (request instanceof UseStatement){
                // USE switches the session database when the name is known. The name NULL leaves
                // the current database as it is but still answers "Database Changed.". Any other
                // unknown name returns error 1049 with state 42000.
                String name = ((UseStatement)request).getDatabaseName();
                if (context.hasDatabase(name))
                    context.getSession().database = context.getServer().catalog.getDatabase(name);
                else{
                    if (!StringHelper.sameText(name, "NULL")){
                        String message = Messages.format("Unknown database '{0}'.", new Object[]{name});
                        output.log(0, context.getSessionId(), message);
                        return new AccessDeniedResult(context, new ServerError(1049, "42000", message));
                    }
                }
                return new WriteTask(context, new WriteParams(0, 0, 0, Messages.get("Database Changed.")), more);
            }
            else if (request instanceof AlterUserStatement){
                // These account and privilege statements are only recorded in the audit log, with
                // the current database name or null, and nothing runs against a connection. Each
                // flushes the log except CREATE USER, which only records. All of them end with the
                // default write result, and with no audit log they do nothing.
                if (context.getServer().auditLog != null){
                    context.getServer().auditLog.record(context.getSessionId(), context.getSession().database != null ? context.getSession().database.getName() : null, info);
                    context.getServer().auditLog.flush(context.getSessionId());
                }
            }
            else if (request instanceof CreateUserSpec){
                if (context.getServer().auditLog != null)
                    context.getServer().auditLog.record(context.getSessionId(), context.getSession().database != null ? context.getSession().database.getName() : null, info);
            }
            else if (request instanceof GrantStatement){
                if (context.getServer().auditLog != null){
                    context.getServer().auditLog.record(context.getSessionId(), context.getSession().database != null ? context.getSession().database.getName() : null, info);
                    context.getServer().auditLog.flush(context.getSessionId());
                }
            }
            else if (request instanceof RevokeStatement){
                if (context.getServer().auditLog != null){
                    context.getServer().auditLog.record(context.getSessionId(), context.getSession().database != null ? context.getSession().database.getName() : null, info);
                    context.getServer().auditLog.flush(context.getSessionId());
                }
            }
            else if (request instanceof CreateDatabaseOrUserStatement){
                if (context.getServer().auditLog != null){
                    context.getServer().auditLog.record(context.getSessionId(), context.getSession().database != null ? context.getSession().database.getName() : null, info);
                    context.getServer().auditLog.flush(context.getSessionId());
                }
            }
            else if (request instanceof DropUserStatement){
                if (context.getServer().auditLog != null){
                    context.getServer().auditLog.record(context.getSessionId(), context.getSession().database != null ? context.getSession().database.getName() : null, info);
                    context.getServer().auditLog.flush(context.getSessionId());
                }
            }
            else if (request instanceof BaseSelectQuery){ // ALTER TABLE ... ADD
                // Tables are bound to the resolved database before AlterTableStatement runs, and
                // its update count is returned.
                bindTables(query, new String[]{key});
                return new WriteTask(context, new WriteParams(new AlterTableStatement().run(openConnections(new String[]{key}), query, null).getUpdateCount()), more);
            }
            else if (request instanceof CommandStatement){
                // Other commands run as updates, but their count is discarded in favor of the
                // default write result.
                executeUpdate(query, key);
            }
            // Statements that produce no rows of their own answer with the shared default write
            // parameters.
            return new WriteTask(context, defaultWriteParams, more);
        }
        catch (Exception x){
            // Marks the statement as failed for the monitor and rethrows the same exception.
            fail = true;
            throw x;
        }
        finally{
            // Runs on every path, including early returns. If resolution failed, key is "" and the
            // provider is reported as "".
            long interval = System.currentTimeMillis() - begin;
            QueryMonitor monitor = context.getMonitor();
            if (monitor != null)
                monitor.report("MySQL", key, table!=null?table.getProvider():"", context.getSession().config.getName(), interval, !fail);
        }
    }

    public static String stripLineBreaks(String sql){
        // CRLF is replaced first so it becomes one space, not two; "a\r\nb\nc" becomes "a b c".
        String text = StringHelper.replace(sql, "\r\n", " ");
        text = StringHelper.replace(text, "\n", " ");
        return StringHelper.replace(text, "\r", " ");
    }

    /**
     * Runs a CALL on the given database's connection. Each argument literal becomes a Parameter of
     * type 12 whose mode is 0 when unnamed, 2 when named with a value and 1 when named without
     * one. The cursor's columns are described using the session's column flags.
     */
    private StreamedResultSet planCall(ParsedStatement query, String schema)
            throws Exception{
        BaseConnection factory = openConnection(schema);
        int mask = context.getColumnFlags();
        CallStatement table = query.getCall();
        ColumnList columns = table.getParameters();
        ParameterList values = new ParameterList();
        for (int ix=0; ix<columns.size(); ix++){
            Literal literal = (Literal)columns.get(ix);
            Parameter parameter = new Parameter(literal.getName(), 12, literal.getName() == null ? 0 : literal.getValue() != null ? 2 : 1, literal.getValue());
            values.add(parameter);
        }
        ResultCursor result = factory.executeCall(table.getCallText(), values);
        Column[] columns2 = ColumnFactory.fromCursor(result, mask);
        return new StreamedResultSet(schema, columns2, result);
    }

    /**
     * Chooses how to answer a query in this order. A plain function call other than LAST_INSERT_ID
     * or IDENTITY is answered by planFunction, and a single system variable by planVariable in
     * GLOBAL scope. Otherwise the query runs through a connection: the default database for
     * last-insert-id calls, INFORMATION_SCHEMA when there is no FROM clause, else the connections
     * of every referenced table.
     */
    private StreamedResultSet planSelect(ParsedStatement statement, SchemaDatabase database)
            throws Exception{
        String functionName = SqlFunctions.getFunctionName(statement.getStatement());
        if (functionName != null && !(isLastInsertIdCall(statement.getStatement().getColumns())))
            return planFunction(functionName);
        if (isSingleIdentifierCall(statement.getStatement().getColumns()))
            return planVariable("GLOBAL",((Literal)((ResolvedExpression)statement.getStatement().getColumns().get(0)).getExpression()).getName());
        ParameterList parameters = null;
        // Parameters of a FROM-less query are filled from GLOBAL variables by name; parameters
        // stays null when there are none.
        if (statement.getStatement().getFromClause() == null && statement.getStatement().getParameters().size() > 0){
            ColumnList values = statement.getStatement().getParameters();
            ScopeContext scope = context.holder.contextFor("GLOBAL");
            if (values.size() > 0)
                parameters = new ParameterList();
            for (Object item : values){
                Literal value = (Literal)item;
                String name = value.getName();
                parameters.add(new Parameter(name, scope.get(name)));
            }
        }
        BaseConnection factory = null;
        if (isLastInsertIdCall(statement.getStatement().getColumns())){
            // The IDENTITY form is replaced by SELECT SCOPE_IDENTITY(); LAST_INSERT_ID keeps its
            // original statement.
            if (((ResolvedExpression)statement.getStatement().getColumns().get(0)).getFunctionName().equalsIgnoreCase(SqlFunctions.IDENTITY))
                statement = ParsedStatement.parse("SELECT SCOPE_IDENTITY()");
            // With no default database the factory stays null, and connections are opened from the
            // statement's table names below.
            if (context.getDefaultDatabase() != null)
                factory = openConnection(context.getDefaultDatabase());
        }
        else if (statement.getStatement().getFromClause() == null)
            factory = context.getConnections().get("INFORMATION_SCHEMA").getPlanFactory();
        int mask = context.getColumnFlags();
        TableResolver driver = new TableResolver(statement);
        if (factory == null){
            factory = openConnections(driver.getTableNames());
            bindTables(statement, driver.getTableNames());
        }
        String code = factory.toNativeSql(statement, parameters);
        ResultCursor result = factory.executeQuery(code, parameters, 0);
        try{
            Column[] columns = ColumnFactory.fromCursor(result, mask);
            // A query over several tables gets a result flagged true instead of being labeled with
            // the database name.
            if (driver.getTableNames().length > 1)
                return new StreamedResultSet(true, columns, result);
            else
                return new StreamedResultSet(database.getName(), columns, result);
        }
        catch (Exception x){
            // If describing the columns fails, the cursor is closed, any close error is suppressed
            // and the original exception is rethrown.
            if (result != null){
                try{
                    result.close();
                }
                catch (Exception ignore){
                }
            }
            throw x;
        }
    }

    /**
     * Builds a one-column result for a session function. CONNECTION_ID uses fixed columns and
     * every other name gets columns from ColumnFactory. A known function yields one row keyed by
     * the function name. For example, DATABASE with no current database yields the string "NULL".
     * An unrecognized name yields columns and no rows.
     */
    private StreamedResultSet planFunction(String name)
            throws ReportException2{
        if (name == null)
            throw ErrorUtils.create(new ErrorBuilder(Messages.get("The function name cannot be null.")));
        Column[] columns;
        if (StringHelper.equalsIgnoreCase(SqlFunctions.CONNECTION_ID, name))
            columns = ColumnFactory.CONNECTION_ID_COLUMNS;
        else
            columns = ColumnFactory.forFunction(name);
        String value = null;
        if (name.equalsIgnoreCase(SqlFunctions.CONNECTION_ID))
            value = context.getSessionId();
        else if (name.equalsIgnoreCase(SqlFunctions.USER_NAME))
            value = context.getSession().config == null ? "" : context.getSession().config.getName();
        else if (name.equalsIgnoreCase(SqlFunctions.DATABASE))
            value = context.getSession().database == null ? "NULL" : context.getSession().database.getName();
        else if (name.equalsIgnoreCase(SqlFunctions.VERSION))
            value = context.holder.globalContext.get(ScopeContext.VERSION_VARIABLE);
        else if (name.equalsIgnoreCase(SqlFunctions.LAST_INSERT_ID) || name.equalsIgnoreCase(SqlFunctions.IDENTITY))
            value = context.holder.localContext.get("last_insert_id");
        else if (name.equalsIgnoreCase(SqlFunctions.USER_AT_HOST))
            value = context.getSession().config.getName() + "@" + context.getSession().config.getHost();
        if (value != null){
            ResultRow values = new ResultRow();
            values.put(name, value);
            return new StreamedResultSet("", columns, values);
        }
        return new StreamedResultSet("", columns);
    }

    /**
     * Returns a one-row result holding the variable's value from the given scope, keyed by the
     * variable name.
     */
    private StreamedResultSet planVariable(String scope, String name)
            throws ReportException2{
        ScopeContext values = context.holder.contextFor(scope);
        String value = values.get(name);
        Column[] columns = ColumnFactory.forVariable(name, context.getColumnFlags());
        ResultRow row = new ResultRow();
        row.put(name, value);
        return new StreamedResultSet("", columns, row);
    }

    private StreamedResultSet planEmptyResult(EmptyResultStatement statement)
            throws ReportException2{
        // Returns the empty column set with no rows.
        return new StreamedResultSet("", ColumnFactory.EMPTY_COLUMNS);
    }

    /**
     * Opens the schema's connection, binds the statement's tables to that schema and returns the
     * affected-row count.
     */
    private int executeUpdate(ParsedStatement statement, String schemaName)
            throws Exception{
        if (statement.getStatement() == null)
            throw ErrorUtils.create(new ErrorBuilder(Messages.get("The SQL text cannot be null.")));
        BaseConnection factory = openConnections(new String[]{schemaName});
        bindTables(statement, new String[]{schemaName});
        return factory.executeUpdate(statement, null);
    }

    /**
     * Applies each SET item in order; items whose value is not a String are skipped. The "@" scope
     * stores a user variable as given. NAMES splits its value on dots: "utf8.utf8_general_ci" sets
     * the client, results and connection character sets to "utf8", and a value with more than two
     * parts sets them to "". CHARACTER SET sets client and results to the value and connection to
     * "utf8". TRANSACTION is ignored. Other names must be settable or an error is thrown, and
     * setting character_set_results to NULL keeps its current value.
     */
    private void applySetVariables(SetStatement statement)
            throws ReportException2{
        for (int ix=0; ix<statement.size(); ix++){
            String scope = statement.getScope(ix);
            String name = statement.getName(ix);
            if (statement.getValue(ix) instanceof String){
                String value = (String)statement.getValue(ix);
                ScopeContext values = context.holder.contextFor(scope);
                if ((scope != null) && (scope.equals("@")))
                    values.set(name, value);
                else if (name.equalsIgnoreCase("NAMES")){
                    String[] options = StringHelper.split(value, '.');
                    String character = "";
                    String collation = "";
                    if (options.length == 1)
                        character = options[0];
                    else if (options.length == 2){
                        character = options[0];
                        collation = options[1];
                    }
                    values.set(ScopeContext.CHARACTER_SET_CLIENT, character);
                    values.set(ScopeContext.CHARACTER_SET_RESULTS, character);
                    values.set(ScopeContext.CHARACTER_SET_CONNECTION, character);
                }
                else if (name.equalsIgnoreCase("CHARACTER SET")){
                    String character = value;
                    values.set(ScopeContext.CHARACTER_SET_CLIENT, character);
                    values.set(ScopeContext.CHARACTER_SET_RESULTS, character);
                    values.set(ScopeContext.CHARACTER_SET_CONNECTION, "utf8");
                }
                else if (name.equalsIgnoreCase("TRANSACTION"))
                    ;
                else{
                    if (values.isSettable(name)){
                        if ((name.equalsIgnoreCase(ScopeContext.CHARACTER_SET_RESULTS)) && (value.equalsIgnoreCase("NULL")))
                            ;
                        else
                            values.set(name, value);
                    }
                    else
                        throw ErrorUtils.create(new ErrorBuilder(Messages.format("The variable '{0}' cannot be set.", new Object[]{name})));
                }
            }
        }
    }

    /**
     * True only for exactly one column whose function is LAST_INSERT_ID or IDENTITY, in any letter
     * case.
     */
    private static boolean isLastInsertIdCall(ColumnList<ResolvedExpression> columns){
        if (columns.size() == 1){
            String function = columns.get(0).getFunctionName();
            if (function != null && (function.equalsIgnoreCase(SqlFunctions.LAST_INSERT_ID) || function.equalsIgnoreCase(SqlFunctions.IDENTITY)))
                return true;
        }
        return false;
    }

    /**
     * True only for exactly one column that is an aliased expression recognized by SystemVariables
     * as a variable.
     */
    private static boolean isSingleIdentifierCall(ColumnList<ResolvedExpression> columns)
    {
        if (columns.size() == 1)
        {
            if (columns.get(0) instanceof AliasedExpression)
            {
                return SystemVariables.isVariable(columns.get(0).getExpression());
            }
            return false;
        }
        return false;
    }
}
