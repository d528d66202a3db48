/*
 * Parses and holds a CHECKCACHE statement: a target table followed by optional AGAINST, WITH
 * REPAIR, SKIP DELETED or MODIFIED, START and END clauses. The tokenizing constructor drives
 * parseCheckCache, which records each clause in the flags and expressions below. The table-taking
 * constructor and the setters let clone rebuild an equal statement without parsing. START and END
 * conditions must pass validateTarget before they are stored.
 */
package BelviLin;

public class CheckCacheStatement extends Node {

    private boolean withRepair = false;
    private boolean hasAgainst = false;
    private boolean skipDeleted = false;
    private boolean skipModified = false;
    
    private Expression startCondition;
    private Expression endCondition;
    /**
     * Holds either a named table or a wrapped subquery; it is set only by an AGAINST clause or
     * setAgainstTable, and is otherwise null.
     */
    private Expression2 againstTable;
    
    public CheckCacheStatement(final QueryVisitor visitor, final Expression2 table) {
        super(visitor);
        this.table = table;
        this.tableName = table.getName();
    }
    
    public void setStartCondition(final Expression condition) {
        this.startCondition = condition;
    }


    public void setEndCondition(final Expression condition) {
        this.endCondition = condition;
    }


    public void setAgainstTable(final Expression2 table) {
        this.againstTable = table;
    }


    public void setWithRepair(final boolean b) {
        this.withRepair = b;
    }


    public void setSkipDeleted(final boolean b) {
        this.skipDeleted = b;
    }


    public void setSkipModified(final boolean b) {
        this.skipModified = b;
    }


    /**
     * Parsing runs inside the constructor, so a malformed statement fails here with the
     * tokenizer's error and no object is returned.
     */
    public CheckCacheStatement(final Tokenizer p, final QueryVisitor visitor) throws Exception {
        super(visitor);
        this.parseCheckCache(p);
    }


    public boolean isWithRepair() {
        return this.withRepair;
    }


    public boolean isSkipDeleted() {
        return this.skipDeleted;
    }


    public boolean isSkipModified() {
        return this.skipModified;
    }


    public Expression getStartCondition() {
        return this.startCondition;
    }


    public Expression getEndCondition() {
        return this.endCondition;
    }


    public Expression2 getAgainstTable() {
        return this.againstTable;
    }


    /**
     * An AGAINST view resolves to its base table, a plain AGAINST table is returned as is, and
     * with no AGAINST clause the statement's own table is used.
     */
    public Expression2 getEffectiveTable() {
        if (this.againstTable != null) {
            if (this.againstTable.isView()) {
                return this.againstTable.getView().getBaseTable();
            }
            return this.againstTable;
        }
        else {
            return this.table;
        }
    }


    public String getKeyword() {
        return "CHECKCACHE ";
    }


    private void parseCheckCache(final Tokenizer parser) throws Exception {
        parser.next();

        final Expression2 tableName = ParserHelper.parseTableName(parser);

        Token token = parser.peek();
        // The table is rebuilt from just the catalog, schema and name of the parsed table name.
        this.table = Expression2.builder(tableName.getCatalog(), tableName.getSchema(), tableName.getName()).build();
        // Options follow the table name in any order until the statement ends.
        while (!parser.isAtEnd() && !token.equals(Token.STATEMENT_END)) {
            // Clauses may repeat: a later AGAINST, START or END replaces the earlier value, and
            // the flags simply stay true.
            if (token.is("AGAINST")) {
                parser.next();
                this.hasAgainst = true;
                // An opening parenthesis marks a subquery, which is wrapped as the against table
                // in place of a named table.
                if (parser.peek().equals(Token.OPEN_PAREN)) {
                    this.againstTable = Expression2.builder(ParserHelper.parseSubquery(parser, this.context)).build();
                }
                else {
                    final Expression2 againstName = ParserHelper.parseTableName(parser);
                    this.againstTable = Expression2.builder(againstName.getCatalog(), againstName.getSchema(), againstName.getName()).build();
                }
                // Each branch re-peeks after consuming its clause; without this the loop would
                // test the stale token and run the same branch again.
                token = parser.peek();
            }
            else if (token.is("WITH")) {
                parser.next();
                parser.expect("REPAIR");
                this.withRepair = true;
                token = parser.peek();
            }
            else if (token.is("SKIP")) {
                parser.next();
                // The word after SKIP is consumed whatever it is, so SKIP followed by anything but
                // DELETED or MODIFIED, such as SKIP START, is an error.
                final Token option = parser.next();
                if (option.is("DELETED")) {
                    this.skipDeleted = true;
                }
                else {
                    if (!option.is("MODIFIED")) {
                        throw parser.error("Invalid token: " + option.text);
                    }
                    this.skipModified = true;
                }
                token = parser.peek();
            }
            else if (token.is("START")) {
                parser.next();
                final Expression condition = ParserHelper.parseExpression(parser, this);
                this.validateTarget(parser, condition);
                this.startCondition = condition;
                token = parser.peek();
            }
            else {
                // Any token that is not a recognised clause word stops parsing with an error
                // naming it.
                if (!token.is("END")) {
                    throw parser.error("Invalid token: " + token.text);
                }
                parser.next();
                final Expression condition = ParserHelper.parseExpression(parser, this);
                this.validateTarget(parser, condition);
                this.endCondition = condition;
                token = parser.peek();
            }
        }
    }

    /**
     * A literal passes only if DateHelper.parse can read its text, and that parse failure
     * propagates. A function call passes only when each argument is a literal, a call or a
     * parameter reference. Everything else is rejected, naming the expression's token text if it
     * has one and an empty string otherwise.
     */
    private void validateTarget(final Tokenizer parser, final Expression e) throws Exception {
        if (e instanceof Literal) {
            DateHelper.parse(e.getToken().getValue().toString());
        }
        else if (e instanceof FunctionCall) {
            final FunctionCall def = (FunctionCall)e;
            if (def != null) {
                for (final Expression arg : def.getArguments()) {
                    if (!(arg instanceof Literal) && !(arg instanceof Literal) && !(arg instanceof FunctionCall) && !(arg instanceof ParameterRef)) {
                        final String eStr = e.hasToken() ? e.getToken().getValue().toString() : "";
                        throw parser.error("Invalid token: " + eStr);
                    }
                }
            }
        }
        else {
            final String eStr2 = e.hasToken() ? e.getToken().getValue().toString() : "";
            throw parser.error("Invalid token: " + eStr2);
        }
    }


    /**
     * The copy shares the condition and against-table objects with this statement rather than
     * copying them, and gets a null visitor; copyFrom then copies the inherited state.
     */
    @Override
    public Object clone() {
        final CheckCacheStatement nckCachestatement = new CheckCacheStatement(null, this.table);
        nckCachestatement.setSkipDeleted(this.skipDeleted);
        nckCachestatement.setWithRepair(this.withRepair);
        nckCachestatement.setStartCondition(this.startCondition);
        nckCachestatement.setEndCondition(this.endCondition);
        nckCachestatement.setAgainstTable(this.againstTable);
        nckCachestatement.setSkipModified(this.skipModified);
        nckCachestatement.copyFrom(this);
        return nckCachestatement;
    }


    /**
     * The cast runs first, so passing any other node type fails with ClassCastException before the
     * inherited state is copied.
     */
    @Override
    protected void copyFrom(final Node node) {
        final CheckCacheStatement nckCachestatement = (CheckCacheStatement)node;
        super.copyFrom(node);
    }

    @Override
    public void execute(final CommandRunner commandRunner) throws Exception {
    }
}
