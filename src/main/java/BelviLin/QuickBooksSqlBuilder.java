/*
 * Turns parsed SQL into the parts of a query for a remote service and turns insert, update and
 * upsert statements into indexed property entries on an output row. For queries, buildQuery
 * derives the select, where and order-by text, and resolves each column through entityMeta. Along
 * the way it records equality values, whether an AsOfDate filter was seen, and whether every
 * criterion could be translated (supported). For writes, prepareStatement routes to buildInsert.
 * buildInsert may fetch rows for #TEMP values and serialize them as JSON or XML through the
 * service connection. Column metadata must be set before either path runs, the country code before
 * ordering, and the service connection before any #TEMP value is expanded.
 */
package BelviLin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class QuickBooksSqlBuilder
{
    /**
     * Replaced on each buildQuery call; it stays empty when the select list has neither a forcing
     * item for '*' nor a count function.
     */
    private String selectClause = "";
    private String whereClause = "";
    private String orderByClause = "";
    /**
     * Upper-cased in buildOrderBy and looked for as a substring of each sort column's
     * other:countrycode attribute.
     */
    private String countryCode = "";
    /**
     * Every column lookup in this class goes through this list, so it must be set (directly or via
     * the alias setters) before buildQuery or prepareStatement.
     */
    private ColumnList entityMeta = null;
    /**
     * Starts true and is only ever cleared, by appendCondition, whenever a criterion cannot be
     * translated; nothing sets it back, so one builder suits one query.
     */
    private boolean supported = true;
    
    /**
     * Set at most once, when an exchange-rates query compares the AsOfDate field; the criterion
     * itself is still written to the where clause.
     */
    private boolean asOfDateFilter = false;
    private boolean isExchangeRates;
    /**
     * Set by prepareStatement; buildInsert reads it to keep items with empty values.
     */
    private boolean isUpdate = false;
    /**
     * When null, buildInsert fills it from the statement unless skipDefaultColumns is set, and the
     * filled list is kept for later calls.
     */
    private ExpressionList<ResolvedExpression> columns = null;

    /**
     * Also stops buildInsert from reading #-suffixed values under their '_' form from the output
     * row.
     */
    private boolean skipDefaultColumns = false;
    private ErrorTarget serviceConnection;
    /**
     * Lower-cased metadata column name mapped to the raw right-hand value of each translated '='
     * criterion; a later '=' on the same column overwrites the earlier entry.
     */
    private Hashtable<String, String> equalityValues = new Hashtable<String, String>();
    
    public QuickBooksSqlBuilder()
    {
    }

    /**
     * Columns passed here take the place of the statement's own columns in buildInsert.
     */
    public QuickBooksSqlBuilder(ExpressionList<ResolvedExpression> columns, boolean skipDefaultColumns)
    {
        this.columns = columns;
        this.skipDefaultColumns = skipDefaultColumns;
    }

    private ResultRow options = null;

    /**
     * The exchange-rates flag is set first because appendCondition, reached through
     * buildWhereClause, reads it; each clause getter then returns text from this call only.
     */
    public void buildQuery(ConstantRow query) throws ReportException2
    {
        isExchangeRates = StringUtils.equalsIgnoreCase(query.getTableName(), "exchangerates");
        buildSelectList(query);
        buildWhereClause(query);
        buildOrderBy(query);
    }

    /**
     * isUpdate is recorded before buildInsert runs because buildInsert reads it; statement types
     * other than the three write types raise a data-source error that quotes the statement text.
     */
    public void prepareStatement(ParsedStatement parsedStatement, ResultRow outputRow, RequestContext ctx, boolean loadSelectColumnsFromRow) throws ReportException2
    {
        isUpdate = parsedStatement.getType() == StatementType.UPDATE;
        if (parsedStatement.getType() == StatementType.INSERT || parsedStatement.getType() == StatementType.UPDATE || parsedStatement.getType() == StatementType.UPSERT)
        {
            buildInsert(parsedStatement.getStatement(), outputRow, ctx, loadSelectColumnsFromRow);
        }
        else
        {
            throw ErrorFactory.create(327682, ErrorCategory.DATA_SOURCE,
                "Attempted to execute an unsupported query: {0}", parsedStatement.getText());
        }
    }

    public String getSelectClause()
    {
        return selectClause;
    }

    public String getOrderByClause()
    {
        return orderByClause;
    }

    public String getWhereClause()
    {
        return whereClause;
    }

    public boolean hasAsOfDate()
    {
        return asOfDateFilter;
    }

    public void setCountryCode(String value)
    {
        countryCode = value;
    }

    /**
     * A null argument is ignored, so previously set metadata is kept.
     */
    public void setEntityMeta(ColumnList value)
    {
        if (value != null)
        {
            entityMeta = value;
        }
    }

    public boolean isSupported()
    {
        return supported;
    }

    public void setOptions(ResultRow value)
    {
        options = value;
    }

    /**
     * Yields '*' when any item is a wildcard, a plain column or a non-count function. It yields
     * 'COUNT(*)' when every function seen is count or count_-prefixed and nothing forced '*'. The
     * scan stops at the first forcing item, e.g. COUNT(*), Name gives '*', while COUNT(*) alone
     * gives 'COUNT(*)'.
     */
    private void buildSelectList(ConstantRow query) throws ReportException2
    {
        boolean useWildCard = false;
        String aggFunction = "";

        StringBuilder selectList = new StringBuilder();
        for (ResolvedExpression expr : query.getColumns())
        {
            if (expr instanceof WildcardColumn)
            {
                useWildCard = true;
                break;
            }

            if (expr instanceof ColumnPair)
            {
                // Validates that the column exists
                AttributeFormatter.findColumn(expr.getName(), entityMeta);
                useWildCard = true;
                break;
            }
            if (expr instanceof FunctionCall)
            {
                FunctionCall fx = (FunctionCall) expr;
                // Column arguments are looked up only for the same validation as plain columns;
                // wildcard arguments are passed over.
                for (Expression term : fx.getArguments())
                {
                    if (term instanceof ColumnPair && !(term instanceof WildcardColumn))
                    {
                        AttributeFormatter.findColumn(((ColumnPair)term).getName(), entityMeta);
                    }
                }

                // Lower-cased so COUNT, Count and count_x all match the check below.
                String fname = expr.getName().toLowerCase();
                if (fname.startsWith("count_") || fname.equals("count"))
                {
                    aggFunction = "COUNT(*)";
                }
                else
                {
                    useWildCard = true;
                    break;
                }
            }
        }

        if (useWildCard)
        {
            selectList.append("*");
        }
        else if (aggFunction.equals("COUNT(*)"))
        {
        	selectList.append(aggFunction);
        }

        selectClause = selectList.toString();
    }

    /**
     * Only plain-column sort items are used; other expressions are passed over. A column lacking a
     * true other:orderby flag raises an SQL error. A column whose country list lacks the current
     * code is silently left out of the clause.
     */
    protected void buildOrderBy(ConstantRow statement) throws ReportException2
    {
        StringBuilder orderByList = new StringBuilder();

        for (OrderItem orderItem : statement.getOrderBy())
        {
            if (orderItem.getExpression() instanceof ColumnPair)
            {
                ColumnInfo columnMeta = AttributeFormatter.findColumn(((ColumnPair)orderItem.getExpression()).getName(), entityMeta);

                boolean ordersBy = StringUtils.toBoolean(columnMeta.getAttribute("other:orderby"), false);
                if (!ordersBy)
                {
                    throw ErrorFactory.create(393220, ErrorCategory.SQL, "qbo:Can't sort by column " + columnMeta.getName() + ".");
                }

                // Only the country code is upper-cased; the attribute text is matched as it
                // stands.
                boolean supportedByCountry = columnMeta.getAttribute("other:countrycode").contains(countryCode.toUpperCase());
                if (ordersBy && supportedByCountry)
                {
                    if (orderByList.length() > 0) orderByList.append(", ");

                    String sqlColumnName = columnMeta.getAttribute("other:selectname");
                    // A select name of '*' is replaced by the column name with underscores turned
                    // into dots, e.g. BillAddr_City becomes BillAddr.City.
                    if (StringUtils.isEqual(sqlColumnName, "*"))
                    {
                        sqlColumnName = StringUtils.replaceAll(columnMeta.getName(), "_", ".");
                    }

                    orderByList.append(sqlColumnName + " " + (orderItem.getDirection() == SortDirection.Asc ? "ASC" : "DESC"));
                }
            }
        }

        orderByClause = orderByList.toString();
    }

    /**
     * Without a where expression the clause stays empty and supported is left unchanged.
     */
    private void buildWhereClause(ConstantRow query) throws ReportException2
    {
        StringBuilder where = new StringBuilder();

        if (query.getWhere() != null)
        {
            appendCondition(query, where, query.getWhere());
        }

        whereClause = where.toString();
    }

    /**
     * Appends the translation of one condition to where and returns true when it could not be
     * translated. In that case nothing for it is appended and supported is cleared. Composite
     * conditions recurse into both sides.
     */
    private boolean appendCondition(ConstantRow statement, StringBuilder where, Expression condition) throws ReportException2
    {
        boolean skipCriteria = false;
        if (condition instanceof CompositeExpression)
        {
            CompositeExpression compositeCondition = (CompositeExpression)condition;

            StringBuilder left = new StringBuilder();
            StringBuilder right = new StringBuilder();
            // Each side is built in its own buffer so that a skipped side can be dropped and the
            // other kept. The AND as a whole is skipped only when both sides are. E.g. A = 1 AND
            // (B = 2 OR C = 3) keeps just A's criterion, yet supported is still cleared by the
            // inner call.
            if (compositeCondition.getOperator() == CompositeOperator.And)
            {
                boolean skipLeft = appendCondition(statement, left, compositeCondition.getLeft());
                boolean skipRight = appendCondition(statement, right, compositeCondition.getRight());

                if (skipRight || skipLeft)
                {
                    if (!skipLeft)
                    {
                        where.append(left);
                    }
                    else if (!skipRight)
                    {
                        where.append(right);
                    }
                    else
                    {
                        skipCriteria = true;
                    }
                }
                else
                {
                    where.append(left).append(" AND ").append(right);
                }
            }
            else if (compositeCondition.getOperator() == CompositeOperator.Or)
            {
                // Disjunctions are never translated; the whole OR subtree is dropped.
                skipCriteria = true;
            }
        }
        else if (condition instanceof ComparisonExpression)
        {
            // Each side becomes a ValueHolder. Column sides are resolved by toOperand to their
            // filter field name, and literals, plus lists on the right only, are filled by
            // AttributeFormatter.fillOperand. Any other expression leaves an empty holder.
            ComparisonExpression comparidonCondition = (ComparisonExpression)condition;

            ValueHolder left = new ValueHolder();
            ValueHolder right = new ValueHolder();

            if (comparidonCondition.getLeft() instanceof ColumnPair)
            {
                left = toOperand((ColumnPair)comparidonCondition.getLeft());
            }
            else if (comparidonCondition.getLeft() instanceof Literal)
            {
                left = (ValueHolder)AttributeFormatter.fillOperand((Literal)comparidonCondition.getLeft(), new ValueHolder());
            }

            if (comparidonCondition.getRight() instanceof ColumnPair)
            {
                right = toOperand((ColumnPair)comparidonCondition.getRight());
            }
            else if (comparidonCondition.getRight() instanceof Literal)
            {
                right = (ValueHolder)AttributeFormatter.fillOperand((Literal)comparidonCondition.getRight(), new ValueHolder());
            }
            else if (comparidonCondition.getRight() instanceof ListLiteral)
            {
                right = (ValueHolder)AttributeFormatter.fillOperand((ListLiteral) comparidonCondition.getRight(), new ValueHolder());
            }

            String operator = "=";
            operator = toOperator(comparidonCondition, right.value);

            if (operator.equals("skipcriteria"))
            {
                skipCriteria = true;
            }
            else
            {
                // Only column = constant criteria are supported
                if (comparidonCondition.getLeft() instanceof ColumnPair &&
                    comparidonCondition.getRight() instanceof Literal
                    ||
                    comparidonCondition.getRight() instanceof ColumnPair &&

                    comparidonCondition.getLeft() instanceof Literal
                    ||
                    comparidonCondition.getLeft() instanceof ColumnPair && 
                    comparidonCondition.getRight() instanceof ListLiteral)
                {
                }
                else
                {
                    // Column-to-column comparisons and lists on the left side also end up here.
                    skipCriteria = true;
                }
            }

            // Validate that one side is a column that allows where clause criteria
            if ((left.kind != AttributeFormatter.OperandType.COLUMN || !StringUtils.toBoolean(left.column.getAttribute("other:whereclause"), false)) &&
                (right.kind != AttributeFormatter.OperandType.COLUMN || !StringUtils.toBoolean(right.column.getAttribute("other:whereclause"), false))
                )
            {
                // A missing other:whereclause attribute counts as false, so such a column is
                // treated as not filterable.
                skipCriteria = true;
            }

            // Values are null
            if (right.value == null || 
                (StringUtils.equalsIgnoreCase(operator, "IN") &&  // if in and list contains only null, skip criteria
                left.kind == AttributeFormatter.OperandType.COLUMN && right.values != null && right.values.size() == 1 && StringUtils.equalsIgnoreCase(right.values.get(0), "null"))
                ||
                StringUtils.equalsIgnoreCase(left.value, "id") && StringUtils.isEqual(right.value, "") && !StringUtils.equalsIgnoreCase(operator, "IN"))
            {
                // Skipped when the right value is null, when an IN list holds just one entry
                // reading null, or when the left side resolves to the field name id and is
                // compared with an empty string by any operator but IN.
                skipCriteria = true;
            }

            if (!skipCriteria)
            {
                if (right.kind == AttributeFormatter.OperandType.COLUMN)
                {
                    // Swap operands and invert the operator if the column is on the right side
                    ValueHolder op = left;
                    left = right;
                    right = op;
                    
                    // Only the four ordering operators change, e.g. 5 < Amount becomes Amount > 5;
                    // every other operator is kept as it is.
                    operator = invertOperator(operator);
                }

                // After the swap the left operand is the column when there is one, so its data
                // type drives formatting.
                int typeCode = resolveColumnType(left, right);

                if (isExchangeRates && !asOfDateFilter && StringUtils.equalsIgnoreCase(left.value, "AsOfDate"))
                {
                    asOfDateFilter = true;
                }

                String constraint = "";

                // Entries reading null are dropped and the rest are formatted by type and
                // comma-joined. E.g. [1, null, 3] on a column of type code 4 becomes ('1','3').
                if (operator.equals("IN") && left.kind == AttributeFormatter.OperandType.COLUMN && right.values != null)
                {
                    StringBuilder list = new StringBuilder();
                    for (int i=0; i<right.values.size(); i ++)
                    {
                        if (!StringUtils.equalsIgnoreCase(right.values.get(i), "null"))
                        {
                            list.append(list.length() > 0 ? "," + formatValue(right.values.get(i), typeCode) : formatValue(right.values.get(i), typeCode));
                        }
                    }
                    right.value = "(" + list.toString() + ")";
                }

                where.append(left.value + " " + operator + " " + (right.values == null ? formatLiteral(right.value, typeCode, StringUtils.isEqual(operator, "=")) : right.value));

                // The stored value is the raw right-hand text, not the quoted form written above;
                // IN criteria are never stored because their operator is not '='.
                if (right.value != null && operator.equals("="))
                {
                    this.equalityValues.put(left.getColumn().getName().toLowerCase(), right.value);
                }

                if (right.value == null)
                {
                    skipCriteria = true;
                }
            }
        }
        else
        {
            skipCriteria = true;
        }
        
        if (skipCriteria)
        {
            // Any skipped criterion, at any depth, marks the whole query as not fully translated.
            supported = false;
        }

        return skipCriteria;
    }

    /**
     * Falls back to 12 when the right operand's kind is NULL; otherwise it reads the data type of
     * left.column, which must then be set.
     */
    private int resolveColumnType(ValueHolder left, ValueHolder right)
    {
        int typeCode = 12;

        if (right.kind != AttributeFormatter.OperandType.NULL)
        {
            if (left.kind == AttributeFormatter.OperandType.COLUMN)
            {
                typeCode = left.column.getDataType();
            }
            else
            {
                typeCode = left.column.getDataType();
            }
        }

        return typeCode;
    }

    /**
     * IS and IS NOT map like EQUAL and NOT_EQUAL to '=' and '!='. Any other operator yields the
     * marker skipcriteria, which appendCondition treats as untranslatable.
     */
    private String toOperator(ComparisonExpression comparidonCondition, String value)
    {
        String operator = "";

        if (comparidonCondition.getOperator() == ComparisonOperator.EQUAL || comparidonCondition.getOperator() == ComparisonOperator.IS)
        {
            operator = "=";
        }
        else if (comparidonCondition.getOperator() == ComparisonOperator.NOT_EQUAL || comparidonCondition.getOperator() == ComparisonOperator.IS_NOT)
        {
            operator = "!=";
        }
        else if (comparidonCondition.getOperator() == ComparisonOperator.BIGGER)
        {
            operator = ">";
        }
        else if (comparidonCondition.getOperator() == ComparisonOperator.BIGGER_EQUAL)
        {
            operator = ">=";
        }
        else if (comparidonCondition.getOperator() == ComparisonOperator.SMALLER)
        {
            operator = "<";
        }
        else if (comparidonCondition.getOperator() == ComparisonOperator.SMALLER_EQUAL)
        {
            operator = "<=";
        }
        else if (comparidonCondition.getOperator() == ComparisonOperator.LIKE)
        {
            operator = "LIKE";
        }
        else if (comparidonCondition.getOperator() == ComparisonOperator.IN)
        {
            operator = "IN";
        }
        else if (comparidonCondition.getOperator() == ComparisonOperator.CONTAINS)
        {
            operator = "CONTAINS";
        }
        else
        {
            // Skip critera - operator not supported.
            operator = "skipcriteria";
        }
        return operator;
    }

    /**
     * Mirrors only the ordering operators; any other operator string is returned unchanged.
     */
    private String invertOperator(String operator)
    {
        if (operator.equals(">"))
        {
            operator = "<";
        }
        else if (operator.equals(">="))
        {
            operator = "<=";
        }
        else if (operator.equals("<"))
        {
            operator = ">";
        }
        else if (operator.equals("<="))
        {
            operator = ">=";
        }
        
        return operator;
    }

    /**
     * Key columns use their select name and others their filter name. An empty name falls back to
     * the select name, then to the column name. A name of '*' becomes the referenced name with
     * underscores turned to dots, e.g. Line_Amount gives Line.Amount. If no metadata is found,
     * only kind and column are set.
     */
    private ValueHolder toOperand(ColumnPair columnPair) throws ReportException2
    {
        ValueHolder operand = new ValueHolder();
        operand.kind = AttributeFormatter.OperandType.COLUMN;

        ColumnInfo columnMeta = AttributeFormatter.findColumn(columnPair.getName(), entityMeta);
        operand.column = columnMeta;

        if (columnMeta != null)
        {
            operand.value = columnMeta.isKey() ? columnMeta.getAttribute("other:selectname") : columnMeta.getAttribute("other:filtername");

            if (StringUtils.isNullOrEmpty(operand.value))
            {
                operand.value = StringUtils.firstNonEmpty(columnMeta.getAttribute("other:selectname"), columnMeta.getName());
            }

            if (operand.value.equals("*"))
            {
                operand.value = columnPair.getName().replace('_', '.');
            }
        }

        return operand;
    }

    /**
     * Builds one LineItem per column, then rejects the statement if it assigns any read-only
     * column outside the id-like names. It writes entity and line ids to the output row, then
     * writes the items sorted by group and name as indexed property, propertytype and
     * propertyvalue entries, starting at index 0.
     */
    protected void buildInsert(Node statement, ResultRow outputRow, RequestContext ctx, boolean loadSelectColumnsFromRow) throws ReportException2
    {
        String[] aggregateColumns = new String[]{""};  
        if (!StringUtils.isNullOrEmpty(outputRow.get("aggregatecolumns")))
        {
            // Columns named in the comma-separated aggregatecolumns entry get the property type
            // aggregate below.
            aggregateColumns = StringUtils.split(outputRow.get("aggregatecolumns"), ",");  
        }
        
        List<LineItem> lineItemList = new ArrayList<LineItem>();

        StringBuilder readOnlyColumns = new StringBuilder();
        int i = 0;
        int aggregateLevelIndex = 1;

        if (columns == null && !skipDefaultColumns)
        {
            columns = statement.getColumns();
        }

        for (ResolvedExpression column : columns)
        {
            String columnName = column.getName();
            String originalColumnName = columnName;
            int lineItemIndex = 1;

            // A suffix such as Line_Amount#2 selects line item 2; a suffix that does not parse as
            // a number falls back to 1, and a '#' in the first position is not taken as a suffix.
            if (columnName.indexOf('#') > 0)
            {
                lineItemIndex = StringUtils.toInt(columnName.substring(columnName.indexOf('#') + 1), 1);
                columnName = columnName.substring(0, columnName.indexOf('#'));
            }

            ColumnInfo columnMeta = AttributeFormatter.findColumn(columnName, entityMeta);

            // Read-only columns are never emitted; all except the id-like names below are
            // collected so that one error can list them after the loop.
            if (columnMeta == null || columnMeta != null && columnMeta.isReadOnly())
            {
                if (columnMeta.isReadOnly())
                {
                    if (!StringUtils.equalsIgnoreCase(columnMeta.getName(), "id") && 
                    	!StringUtils.equalsIgnoreCase(columnMeta.getName(), "lineid") && 
                    	!StringUtils.equalsIgnoreCase(columnMeta.getName(), "CreditMemo_Id") &&
                    	!StringUtils.equalsIgnoreCase(columnMeta.getName(), "linkedtxnid") &&
                    	!StringUtils.equalsIgnoreCase(columnMeta.getName(), "entityrefid"))
                    {
                        readOnlyColumns.append(columnMeta.getName()).append(",");
                    }
                }
                continue;
            }

            String name = columnMeta.getName();
            String propertyType = columnMeta.getAttribute("other:datasourcedatatype");

            // A key whose select name is id is sent under that name; a lineid key is renamed to
            // the output row's linekey when the two differ.
            if (columnMeta.isKey())
            {
                if (StringUtils.equalsIgnoreCase(columnMeta.getAttribute("other:selectname"), "id"))
                {
                    name = columnMeta.getAttribute("other:selectname");
                }
                else if (StringUtils.equalsIgnoreCase(name, "lineid") && !StringUtils.equalsIgnoreCase(name, outputRow.get("linekey")))
                {
                    name = outputRow.get("linekey");
                }
            }
            else if (StringUtils.contains(new String[] { "Latitude", "Longitude" }, name, true))
            {
                // These two columns are sent under their select name rather than their metadata
                // name.
                name = columnMeta.getAttribute("other:selectname");
            }

            for (int j=0; j<aggregateColumns.length; j ++)
            {
                if (aggregateColumns[j].equals(columnMeta.getName()))
                {
                    propertyType = "aggregate";
                }
            }

            String value = null;

            // The row stores #-suffixed columns with '_' in place of '#', e.g. Amount#2 is read as
            // Amount_2, unless skipDefaultColumns is set; an explicit non-NULL literal assignment
            // then overrides the row value.
            if (loadSelectColumnsFromRow) 
            {
                if (originalColumnName.indexOf('#') > 0 && !skipDefaultColumns)
                {
                    value = outputRow.get(StringUtils.replace(originalColumnName, "#", "_"));
                }
                else
                {
                    value = outputRow.get(originalColumnName);
                }
            }

            if (column.getAssignment() != null)
            {
                try
                {
                    if (column.getAssignment().getLiteral().getType() != LiteralType.NULL)
                    {
                        value = column.getAssignment().getLiteral().getString("");
                    }
                }
                catch (Exception ex)
                {
                	// Any failure reading the assigned literal is rethrown wrapped as the
                	// builder's own exception type.
                	throw ErrorUtils.wrap(ex);
                }
            }
            
            if (value == null)
            {
                value = "";
            }
            else if (StringUtils.startsWith(value, "#TEMP", true) && this.serviceConnection != null)
            {
                if (StringUtils.equalsIgnoreCase(ctx.getOptions().get("_opname"), "quickbooksonlineadoOnlineJsonAdd"))
                {
                    value = this.buildJsonPayload(ctx, columnMeta, value);
                }
                else
                {
                    value = this.buildXmlPayload(ctx, outputRow, columnMeta, value);
                }
            }

            LineItem lineItem = new LineItem();
            // Line item properties get their line number appended and recorded so that the
            // comparator groups them by line, e.g. Amount with index 2 becomes Amount#2.
            if (StringUtils.toBoolean(columnMeta.getAttribute("lineItemProperty"), false))
            {
                name = name + "#" + lineItemIndex;
                lineItem.lineNumber = lineItemIndex; 
            }

            if (StringUtils.equalsIgnoreCase(name, "lineaggregate"))
            {
                // With autoinvoice set, successive lineaggregate items get aggregateOrder 1, 2, 3
                // and so on, which the comparator uses to break ties between equal names.
                if (StringUtils.toBoolean(outputRow.get("autoinvoice"), false)) lineItem.aggregateOrder = aggregateLevelIndex ++;
            }

            lineItem.name = name;
            lineItem.group = columnMeta.getGroup();
            lineItem.value = value;
            lineItem.propertyType = propertyType;
            lineItem.typeCode = columnMeta.getDataType();

            lineItemList.add(lineItem);

            if (StringUtils.equalsIgnoreCase(name, "DocNumber"))
            {
                outputRow.set("hasDocNumber", "true");
            }
        }

        // The trailing comma is trimmed first, e.g. 'TotalAmt,Balance,' becomes
        // 'TotalAmt,Balance'; this check runs after the whole loop so every offending column is
        // named at once.
        if (readOnlyColumns.length() > 0)
        {
            readOnlyColumns.setLength(readOnlyColumns.length() - 1);
            throw ErrorFactory.create(393220, ErrorCategory.SQL,
                    "Columns {0} could not be inserted. These columns are read-only.",
                    readOnlyColumns.toString());
        }

        String objectName = outputRow.get("entityname");

        ColumnInfo lineColumnMeta = null;
        String lineKey = outputRow.get("linekey");
        String lineIdName = outputRow.get("collectionidname");
        // Collection id name defaults to LineId when the row gives none.
        if (lineIdName == null) lineIdName = "LineId";

        if (entityMeta.hasColumn(lineKey)) lineColumnMeta = AttributeFormatter.findColumn(lineKey, entityMeta);

        String entityId = "";
        String entityLineId = "";

        // The entity id field is the entity name plus id, e.g. Invoice gives Invoiceid; it is
        // looked up in the where clause first and in the assigned columns only if not found there.
        entityId = AttributeFormatter.findValue((Expression)statement.getWhere(), objectName + "id");
        entityLineId = AttributeFormatter.findValue((Expression)statement.getWhere(), lineIdName);

        if (StringUtils.isNullOrEmpty(entityId))
        {
            entityId = AttributeFormatter.findValue(statement.getColumns(), objectName + "id");
        }

        if (StringUtils.isNullOrEmpty(entityLineId))
        {
            entityLineId =  AttributeFormatter.findValue(statement.getColumns(), lineIdName);
        }

        if (!StringUtils.isNullOrEmpty(entityId))
        {
            outputRow.set("id", entityId);
            outputRow.set(objectName + "id", entityId);
        }

        if (lineColumnMeta != null)
        {
            // When the line key column is writable and the entity id, line key and line id are all
            // known, indices 0 and 1 hold Id and linekey#1 as guid properties, so the sorted items
            // start at index 2.
            if (!StringUtils.isNullOrEmpty(lineKey) && !StringUtils.isNullOrEmpty(entityId) && !StringUtils.isNullOrEmpty(entityLineId) && !lineColumnMeta.isReadOnly())
            {
                outputRow.set("property", "Id", i);
                outputRow.set("propertytype", "guid", i);
                outputRow.set("propertyvalue", entityId, i);
                i++;

                outputRow.set("property", lineKey + "#1", i);
                outputRow.set("propertytype", "guid", i);
                outputRow.set("propertyvalue", entityLineId, i);

                i ++;
            }
        }

        // Order all property lists by group and name
        Object[] propertyLists = StringUtils.sort(lineItemList.toArray(), new LineItemComparator());
        // The index i advances once per item whether or not it is written, so skipped items leave
        // unused indices.
        for (int j = 0; j < propertyLists.length; j += 1)
        {
            LineItem lineItem = (LineItem)propertyLists[j];

            // Empty values are dropped on insert but kept on update, and ParentRef is always
            // written.
            if (!StringUtils.isNullOrEmpty(lineItem.value) || this.isUpdate || StringUtils.equalsIgnoreCase(lineItem.name, "ParentRef"))
            {
                outputRow.set("property", lineItem.name, i);
                outputRow.set("propertytype", lineItem.propertyType, i);

                if (lineItem.propertyType.equals("date"))
                {
                    outputRow.set("propertyvalue", ReportFetcherBase.toDateString(lineItem.value), i);
                }
                else if (lineItem.propertyType.equals("datetime"))
                {
                    outputRow.set("propertyvalue", ReportFetcherBase.toIsoDateTime(lineItem.value), i);
                }
                else if (lineItem.typeCode == 16)
                {
                    // Items with type code 16 are written lower-cased, e.g. TRUE becomes true.
                    outputRow.set("propertyvalue", lineItem.value.toLowerCase(), i);
                }
                else
                {
                    String name = lineItem.name;
                    String value = lineItem.name;
                    String aggregateValue = lineItem.value;
                    if (value.indexOf('_') > 0)
                    {
                        // For aggregate items the part of the name after the first '_' is used as
                        // a tag, and a value wrapped in that tag is unwrapped. E.g. name
                        // Line_Detail with value <Detail>x</Detail> takes the substring from 8 to
                        // 9 and yields x.
                        name = value.substring(value.indexOf('_') + 1);
                    }

                    if (lineItem.propertyType.equals("aggregate") && 
                        lineItem.value.toLowerCase().startsWith("<" + name.toLowerCase() + ">")
                        && 
                        lineItem.value.toLowerCase().endsWith("</" + name.toLowerCase() + ">"))
                    {
                        lineItem.value = aggregateValue.substring(name.length() + 2, lineItem.value.length() - name.length() - 3);
                    }

                    outputRow.set("propertyvalue", lineItem.value, i);
                }

                // When an Account update clears ParentRef, a SubAccount false entry goes at the
                // next index and isParentRef is flagged on the row.
                if (StringUtils.isNullOrEmpty(lineItem.value) && StringUtils.equalsIgnoreCase(lineItem.name, "ParentRef") && this.isUpdate && StringUtils.equalsIgnoreCase(objectName, "Account"))
                {
                    ++i;
                    outputRow.set("property", "SubAccount", i);
                    outputRow.set("propertytype", "boolean", i);
                    outputRow.set("propertyvalue", "false", i);
                    outputRow.set("isParentRef", "true");
                }
            }
            ++i;
        }
    }

    /**
     * Child metadata comes from the context's entityname property. Each fetched field is written
     * under /Row[i]/ using its insertname, or its own name when that is empty, typed by its data
     * type. A read-only field aborts with an SQL error, and null rows give an empty builder's
     * text.
     */
    private String buildJsonPayload(RequestContext ctx, ColumnInfo columnInfo, String value) throws ReportException2
    {
    	ColumnList childColumnList = AttributeFormatter.getColumnList(ctx, ctx.getProperty("entityname"));
    	ResultRow[] rows;
		try {
			rows = RecordFetcher.fetch(serviceConnection, value, columnInfo.getName(), null, true, false);
		} catch (Exception ex) {
			throw ErrorUtils.wrap(ex);
		}
    	
        JsonBuilder jsonBuilder = new JsonBuilder();

        if (rows != null)
        {
            for (int i=0; i<rows.length; i ++)
            {
                for (String fieldName : rows[i].getNames())
                {
                    ColumnInfo fieldMeta = childColumnList.getColumn(fieldName);
                    if (fieldMeta.isReadOnly())
                    {
                        throw ErrorFactory.create(393220, ErrorCategory.SQL, "Column [{0}] could not be updated. This column is read-only.", fieldMeta.getName());
                    }
                    String fieldValue = rows[i].get(fieldName);

                    String fieldNameProperty = StringUtils.isNullOrEmpty(fieldMeta.getAttribute("other:insertname")) ? fieldName : fieldMeta.getAttribute("other:insertname");
                    jsonBuilder.set("/Row[" + i + "]/" + fieldNameProperty, fieldValue, AttributeFormatter.toValueType(fieldMeta.getDataType(), ValueTypes.DEFAULT));
                }
            }
        }
        return jsonBuilder.toString();
    }

    private String buildXmlPayload(RequestContext ctx, ResultRow outputRow, ColumnInfo column, String value) throws ReportException2
    {
        // Metadata and rows come from the column's other:childtable attribute rather than the
        // entity name.
        String childTable = column.getAttribute("other:childtable");
        ColumnList childColumnList = AttributeFormatter.getColumnList(ctx, childTable);
        ResultRow[] rows;
		try {
			rows = RecordFetcher.fetch(serviceConnection, value, column.getName(), childTable, true, false);
		} catch (Exception ex) {
			throw ErrorUtils.wrap(ex);
		}
        
        XmlBuilder xmlBuilder = new XmlBuilder();

        if (rows != null)
        {
            for (int i=0; i<rows.length; i ++)
            {
                // Add records matching row.
                String[] fields = rows[i].getNames();

                Boolean recordMatched = false;
                // A fetched row is kept when either side lacks a docnumber or both docnumbers
                // match ignoring case; kept rows keep their fetch index i, so Row indices can skip
                // numbers.
                if (StringUtils.isNullOrEmpty(rows[i].get("docnumber")) || 
                    StringUtils.isNullOrEmpty(outputRow.get("docnumber")) ||
                    StringUtils.equalsIgnoreCase(rows[i].get("docnumber"), outputRow.get("docnumber")))
                {
                    recordMatched = true;
                }

                if (recordMatched)
                {
                    for (String fieldName : fields)
                    {
                        ColumnInfo fieldMeta = childColumnList.getColumn(fieldName);
                        if (fieldMeta.isReadOnly())
                        {
                            throw ErrorFactory.create(393220, ErrorCategory.SQL, "Column [{0}] could not be updated. This column is read-only.", fieldMeta.getName());
                        }
                        String fieldValue = rows[i].get(fieldName);

                        int columnType = fieldMeta.getDataType();
                        // Date-typed fields are re-formatted to yyyy-MM-dd and type 93 fields to a
                        // timestamp with zone before being written.
                        if (columnType == 91)
                        {
                            fieldValue = DateHelper.parse(fieldValue, false).format("yyyy-MM-dd");
                        }
                        else if (columnType == 93)
                        {
                            fieldValue = DateHelper.parse(fieldValue, false).format("yyyy-MM-dd'T'HH:mm:sszzz");
                        }

                        String fieldNameProperty = StringUtils.isNullOrEmpty(fieldMeta.getAttribute("other:insertname")) ? fieldName : fieldMeta.getAttribute("other:insertname");
                        xmlBuilder.set("/Row[" + i + "]/" + fieldNameProperty, fieldValue);
                    }
                }
            }
        }

        return xmlBuilder.toString();
    }

    /**
     * Used for IN list entries, where empty strings are not turned into two quotes.
     */
    private String formatValue(String value, int typeCode) throws ReportException2
    {
        return formatLiteral(value, typeCode, false);
    }

    /**
     * Quotes a value by its column type code; null or empty text that reaches the final branch is
     * returned unquoted.
     */
    private String formatLiteral(String value, int typeCode, boolean emptyStrAsNull) throws ReportException2
    {
        if (typeCode == 16)
        {
            // The toBoolean default is false, so text it cannot read as true is sent as false.
            value = StringUtils.toBoolean(value, false) ? "true" : "false";
        }
        else if (typeCode == 3 || typeCode == 8 || typeCode == 4)
        {
            // Backslash is escaped before the quote so the added escapes are not doubled, e.g. a'b
            // becomes 'a\'b'.
            value = "'" + (value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'")) + "'";
        }
        else if (typeCode == 91)
        {
            DateHelper date = DateHelper.parse(value, false, true);
            String fmt = "yyyy-MM-dd";
            value = "'" + date.format(fmt) + "'";
        }
        else if (typeCode == 93)
        {
            String fmt = "yyyy-MM-dd'T'HH:mm:ss";
            // Timestamps are converted to UTC and suffixed with Z inside the quotes.
            DateHelper date = DateHelper.parse(value, false, true).toUtc();

            value = "'" + date.format(fmt) + "Z'";
        }
        else if (emptyStrAsNull && StringUtils.isEqual(value, ""))
        {
            value = "''";

        }
        else
        {
            if (!StringUtils.isNullOrEmpty(value))
            {
                if (value.equals(""))
                {
                    value = "' '";
                }
                else
                {
                    // Hyphens are escaped as well in this branch, e.g. it's-ok becomes
                    // 'it\'s\-ok'.
                    value = "'" + value.replace("\\", "\\\\").replace("-", "\\-").replace("'", "\\'") + "'";
                }
            }
        }

        return value;
    }

    /**
     * Defaults of -1 sort items without a line number or aggregate order before those that have
     * one.
     */
    class LineItem 
    {
        public String name = "";

        public String value = "";
        public String propertyType = "";
        public int group = -1;
        public int typeCode = -1;
        public int aggregateOrder = -1;
        public int lineNumber = -1;
    }

    /**
     * Orders by group first. Within a group, two #-suffixed items compare by line number only, so
     * items of one line compare equal. Other pairs compare by name, then by aggregateOrder.
     */
    class LineItemComparator implements Comparator
    {
        @Override
        public int compare(Object left, Object right)
        {
            LineItem leftItem = (LineItem)left;
            LineItem rightItem = (LineItem)right;

            if (leftItem.group == rightItem.group)
            {
                if (leftItem.name.contains("#") && rightItem.name.contains("#"))
                {
                    if (leftItem.lineNumber == rightItem.lineNumber)
                    {
                        return 0;
                    }
                    else 
                    {
                    	return leftItem.lineNumber > rightItem.lineNumber ? 1 : -1;
                    }
                }
                else
                {
                    int sort =  leftItem.name.compareTo(rightItem.name);
                    if (sort == 0)
                    {
                        if (leftItem.aggregateOrder > rightItem.aggregateOrder)
                        {
                            return 1;
                        }
                        else if (leftItem.aggregateOrder < rightItem.aggregateOrder)
                        {
                            return -1;
                        }
                    }
                    return sort;
                }
            }

            return leftItem.group > rightItem.group ? 1 : -1;
        }
    }

    /**
     * Needed before buildInsert for #TEMP values to be expanded.
     */
    public void setServiceConnection(ErrorTarget connection)
    {
        this.serviceConnection = connection;
    }

    /**
     * Returns the live table, so later where-clause builds on this builder add to what callers
     * hold.
     */
    public Hashtable<String, String> getEqualityValues()
    {
        return equalityValues;
    }

    private MetadataResult metadata;
    public void setMetadata(MetadataResult value) { metadata = value; }
    /**
     * These three setters all replace the same entityMeta, so whichever non-null list is set last
     * is used.
     */
    public void setColumns(ColumnList value) { setEntityMeta(value); }
    public void setLineDefs(ColumnList value) { setEntityMeta(value); }
    public void setColumnDefinitions(ColumnList value) { setEntityMeta(value); }
    /**
     * Alias of buildQuery.
     */
    public void setSelectNode(ConstantRow query) throws ReportException2 { buildQuery(query); }
    public void setStatement(ParsedStatement statement, ResultRow row, RequestContext ctx, boolean fromRow) throws ReportException2 { prepareStatement(statement, row, ctx, fromRow); }
    /**
     * Same as setStatement; both forward to prepareStatement.
     */
    public void bind(ParsedStatement statement, ResultRow row, RequestContext ctx, boolean fromRow) throws ReportException2 { prepareStatement(statement, row, ctx, fromRow); }
    public void setErrorTarget(ErrorTarget target) { setServiceConnection(target); }
    /**
     * Alias of getEqualityValues.
     */
    public Hashtable<String, String> getIdMap() { return getEqualityValues(); }
    /** Whether every criterion was pushed to QuickBooks (then LIMIT can be too). */
    public boolean hasLimit() { return supported; }
    /**
     * Alias of getOrderByClause.
     */
    public String getOrderClause() { return getOrderByClause(); }
}
