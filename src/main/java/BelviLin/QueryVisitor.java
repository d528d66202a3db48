package BelviLin;

/**
 * Abstract class for query transformations.
 */
public abstract class QueryVisitor {
	
	/**
	 * Visits a statement root.
	 * 
	 * @param context SQL context
	 * @return node
	 * @throws Exception
	 */
	public Node visitRoot(Tokenizer context) throws Exception { return null; }
	
	/**
	 * Visits a root expression.
	 * 
	 * @param context SQL context
	 * @return expression
	 * @throws Exception
	 */
	public Expression visitRootExpression(Tokenizer context) throws Exception { return null; }
	
	/**
	 * Visits an expression; returns it unchanged by default.
	 * 
	 * @param expression expression
	 * @param context SQL context
	 * @return expression
	 * @throws Exception
	 */
	public Expression visitExpression(Expression expression, Tokenizer context) throws Exception { return expression; }

	/**
	 * Visits an expression within a context.
	 * 
	 * @param context SQL context
	 * @param expression expression
	 * @return expression
	 * @throws Exception
	 */
	public Expression visitExpressionIn(Tokenizer context, Expression expression) throws Exception { return null; }

	/**
	 * Visits a list of column expressions.
	 * 
	 * @param context SQL context
	 * @param columns column expressions
	 * @param node node
	 * @return expression
	 * @throws Exception
	 */
	public Expression visitColumns(Tokenizer context, ExpressionList<String> columns, Node node) throws Exception { return null; }

	/**
	 * Visits the text of a node.
	 * 
	 * @param node node entity
	 * @return node text
	 * @throws Exception
	 */
	public String visitNodeText(Node node) throws Exception { return null; }

	/**
	 * Visits the text of an expression.
	 * 
	 * @param expression expression entity
	 * @return expression text
	 * @throws Exception
	 */
	public String visitExpressionText(Expression expression) throws Exception { return null; }

	/**
	 * Visits a context.
	 * 
	 * @param context SQL context
	 * @return expression text
	 * @throws Exception 
	 */
	public String visitContext(Tokenizer context) throws Exception { return null; }

	/**
	 * Visits the text of an Expression 2.
	 * 
	 * @param expr2 Expression 2 instance
	 * @return expression text
	 * @throws Exception 
	 */
	public String visitExpression2Text(Expression2 expr2) throws Exception { return null; }

	/**
	 * Visits a clause.
	 * 
	 * @param clause clause instance
	 * @return expression text
	 * @throws Exception 
	 */
	public String visitClause(SqlClause clause) throws Exception { return null; }
	
	/**
	 * Visits a resolved expression.
	 * 
	 * @param expression resolved expression
	 * @return expression text
	 * @throws Exception 
	 */
	public String visitResolvedExpression(ResolvedExpression expression) throws Exception { return null; }
	
	/**
	 * Visits an Expression 2 as alias text.
	 * 
	 * @param expr2 Expression 2 instance
	 * @return expression text
	 * @throws Exception 
	 */
	public String visitExpression2Alias(Expression2 expr2) throws Exception { return null; }
	
	/**
	 * Visits the text of an identifier.
	 * 
	 * @param identifier identifier instance
	 * @return expression text
	 * @throws Exception 
	 */
	public String visitIdentifier(String identifier) throws Exception { return null; }
	
	/**
	 * Visits the text of an identifier within a context.
	 * 
	 * @param context SQL context
	 * @param identifier identifier instance
	 * @return expression text
	 * @throws Exception 
	 */
	public String visitIdentifierIn(Tokenizer context, String identifier) throws Exception { return visitIdentifier(identifier); }
	
	/**
	 * Visits an identifier as alias text.
	 * 
	 * @param identifier identifier instance
	 * @return expression text
	 * @throws Exception 
	 */
	public String visitIdentifierAlias(String identifier) throws Exception { return null; }
	
	/**
	 * Visits an expression pair.
	 * 
	 * @param left left expression
	 * @param right right expression
	 * @return expression text
	 * @throws Exception 
	 */
	public String visitExpressionPair(Expression left, Expression right) throws Exception { return null; }
	
	/**
	 * Visits a constant row.
	 * 
	 * @param constantRow constant row set
	 * @return expression text
	 * @throws Exception
	 */
	public String visitConstantRow(ConstantRow constantRow) throws Exception { return null; }
	
	/**
	 * Visits a table name.
	 * 
	 * @param context SQL context
	 * @return table name
	 * @throws Exception 
	 */
	public Expression2 visitTableName(Tokenizer context) throws Exception { return null; }
	
	/**
	 * Visits a table name.
	 * 
	 * @param tableName table name expression
	 * @return table name text
	 * @throws Exception 
	 */
	public String visitTableNameText(Expression2 tableName) throws Exception { return null; }
	
	/**
	 * Visits a table.
	 * 
	 * @param context SQL context
	 * @return table instance
	 * @throws Exception 
	 */
	public Expression2 visitTable(Tokenizer context) throws Exception { return null; }
	
	/**
	 * Visits a table.
	 * 
	 * @param table table instance
	 * @return table name text
	 * @throws Exception 
	 */
	public String visitTableText(Expression2 table) throws Exception { return null; }
	
	/**
	 * Visits a table with an explicit alias.
	 * 
	 * @param table table instance
	 * @param tableName table name
	 * @param tableAlias table alias
	 * @return table name text
	 * @throws Exception 
	 */
	public String visitTableAliasText(Expression2 table, String tableName, String tableAlias) throws Exception { return null; }

	/**
	 * Visits three text parts.
	 * 
	 * @param first first text
	 * @param second second text
	 * @param third third text
	 * @return formatted text
	 * @throws Exception 
	 */
	public String visitTriple(String first, String second, String third) throws Exception { return null; }

	/**
	 * Visits a table list.
	 * 
	 * @param tableList table node list
	 * @return table list text
	 * @throws Exception
	 */
	public String visitTableList(ExpressionList<Expression2> tableList) throws Exception { return null; }
	
	/**
	 * Visits a reference.
	 * 
	 * @param context SQL context
	 * @return expression
	 * @throws Exception 
	 */
	public Expression visitReference(Tokenizer context) throws Exception { return null; }
	
	/**
	 * Visits an expression suffix.
	 * 
	 * @param expr suffix expression
	 * @return suffix text
	 * @throws Exception 
	 */
	public String visitExpressionSuffix(Expression expr) throws Exception { return null; }
		
	/**
	 * Provides a quoting style for an object name.
	 * 
	 * @return quoting style
	 */
	public DialectBase getDialect() { return null; }
	
	/**
	 * Returns control flags.
	 * 
	 * @return flags
	 */
	public int getFlags() { return 0; }
	
	/**
	 * Returns a string.
	 * 
	 * @param value value param
	 * @return string result
	 * @throws Exception 
	 */
	public String visitString(String value) throws Exception { return null; }
	
	/**
	 * Returns a comparison.
	 * 
	 * @param expr comparison expression 
	 * @return string result
	 * @throws Exception 
	 */
	public String visitComparison(ComparisonExpression expr) throws Exception { return null; }
	
	/**
	 * Provides field names.
	 * 
	 * @return list
	 */
	public String[] getColumnNames() { return null; }
	
	/**
	 * Replaces the statement root.
	 * 
	 * @param context parse context
	 * @return Expression 2
	 * @throws Exception 
	 */
	public Expression2 visitRootExpression2(Tokenizer context) throws Exception { return null; }

	/**
	 * Visits a SELECT statement; returns the given Expression 2 unchanged by default.
	 * 
	 * @param selectNode SELECT statement node
	 * @param context parse context
	 * @param rootExpr2 executed statement
	 * @return Expression 2
	 * @throws Exception 
	 */
	public Expression2 visitSelect(SelectStatementNode selectNode, Tokenizer context, Expression2 rootExpr2) throws Exception { return rootExpr2; }

	/**
	 * Visits a comparison.
	 * 
	 * @param context parse context
	 * @param node expression being compared
	 * @param querying comparison operator
	 * @param from compared node
	 * @return row metadata
	 * @throws Exception 
	 */
	public RowMetadata visitCompare(Tokenizer context, Expression node, ComparisonOperator querying, Node from) throws Exception { return null; }
	
	/**
	 * Visits a node as alias text.
	 * 
	 * @param node node
	 * @return alias text
	 */
	public String visitNodeAlias(Node node) { return null; }

	/**
	 * Visits a column definition.
	 * 
	 * @param columnDef column definition
	 * @return column text
	 */
	public String visitColumnDef(Literal columnDef) { return null; }	
	
	/**
	 * Visits a constant row within a context.
	 * 
	 * @param context SQL context
	 * @param constantRow constant row set
	 * @throws Exception
	 */
	public void visitConstantRowIn(Tokenizer context, ConstantRow constantRow) throws Exception { }
	
	/**
	 * Visits an Expression 2.
	 * 
	 * @param where Expression 2 statement
	 * @param select SELECT statement node
	 * @param context SQL context
	 * @return Expression 2
	 * @throws Exception
	 */
	public Expression2 visitExpression2In(Expression2 where, SelectStatementNode select, Tokenizer context) throws Exception { return null; }
	
	/**
	 * Visits a clause with an Expression 2.
	 * 
	 * @param clause clause node
	 * @param context Expression 2 instance
	 * @return clause text
	 * @throws Exception 
	 */
	public String visitClauseExpr(SqlClause clause, Expression2 context) throws Exception { return null; }
 
	public static Expression buildExpression(Tokenizer ctx, Node columnNode) throws Exception {
		return new RowValueExpression((ConstantRow) columnNode);
	}
}
