/*
 * Turns a parsed report query into request parameters and hands them to the executor. execute
 * reads the report name and metadata and loads the column definitions. applyFilter then walks the
 * filter, storing report-level values in filterOverrides and date bounds in fields. copyParameters
 * copies a fixed list of parameters and prefers those overrides. Dates are rewritten as
 * yyyy-MM-dd, JSON defaults are added, and requestData goes to the context's run. Each step reads
 * what the step before it wrote, so the order matters.
 */
package BelviLin;

import java.util.Hashtable;

public class ReportRequestHandler extends ReportFetcherBase implements BatchAware {

    private String reportName;
    /**
     * Keys are lower-cased parameter names, so the lookup in copyParameters matches whatever case
     * the filter used.
     */
    private Hashtable<String, String> filterOverrides = new Hashtable<String, String>();
    private ColumnList columnInfo;
    /**
     * Date bounds taken from duedate and reportdate comparisons in applyFilter; an empty value
     * means no bound was given.
     */
    private String startDueDate = "";
    private String endDueDate = "";
    private String reportDate = "";
    /**
     * Set in execute when the filter names datemacro but neither startdate nor enddate; when set,
     * StartDate and EndDate are not rewritten.
     */
    private boolean hasExplicitDateRange;
    /**
     * Report types that turn on JSON mode even when usejson is not set, matched through
     * containsString with its third argument true.
     */
    private static final String[] jsonReportTypes = new String[]{"AccountList", "JournalReport", "ProfitAndLossDetail", "ProfitAndLoss", "TransactionList"};

    @Override
    public void execute(RequestContext requestContext) throws ReportException2 {
        requestData = requestContext.getRequestData();
        serviceContext = requestContext;
        StringUtils.putDefaults(requestData, ReportDefaults.DEFAULT_KEY, ReportDefaults.DEFAULT_VALUE);
        connection = (ApiConnection) requestContext.getObject("connection");
        OAuthConfigurator.configure(requestData, connection);
        String startCreateDate = "";
        String endCreateDate = "";
        String startDate = "";
        String endDate = "";
        String startModDate = "";
        String endModDate = "";
        query = (ParsedStatement) requestContext.getObject("query");
        reportName = query.getSelect().getTableName();
        queryMetadata = AttributeFormatter.resolve(requestContext, reportName, true);
        // Copies each metadata entry into requestData with the other: prefix removed, so
        // other:reporttype becomes the key reporttype.
        for (int i = 0; i < queryMetadata.getColumnNames().length; i++) {
            this.requestData.put(StringUtils.replace(queryMetadata.getColumnNames()[i],
                    "other:", ""), queryMetadata.getValue(queryMetadata.getColumnNames()[i]));
        }
        // Must run before applyFilter, which binds comparisons against these columns and reads
        // their isNotAFilter attribute.
        columnInfo = loadColumnDefs(serviceContext, reportName);
        applyFilter(query.getSelect().getFilter());

        StringBuilder columnList = new StringBuilder();
        ColumnInfo[] columns = columnInfo.getColumns();
        for (ColumnInfo info : columns) {
            columnList.append(StringUtils.escapeName(info.getName())).append(",");
        }
        // Drops the trailing comma: columns A and B give "A,B," and then "A,B". With no columns,
        // tableCols is never set.
        if (columnList.length() > 0) {
            columnList.setLength(columnList.length() - 1);
            requestData.put("tableCols", columnList.toString());
        }
        String[] params = new String[]{
                "Account", "AccountType", "AccountingMethod",
                "AgingMethod", "AgingPeriod", "APPaid", "ARPaid",
                "BothAmount", "Class", "Cleared", "Columns", "CreateDateMacro",
                "Customer", "DateMacro", "Department", "DueDateMacro", "Employee",
                "EndCreateDate", "EndDate", "EndDueDate", "EndModDate", "Item", "Locale",
                "Memo", "NumPeriods", "Pastdue", "PaymentMethod", "Printed", "ReportDate",
                "ShipVia", "SortBy", "SortOrder", "SourceAccount", "SourceAccountType",
                "StartCreateDate", "StartDate", "StartDueDate", "StartModDate",
                "SummarizeColumnsBy", "Term", "TransactionType", "Vendor", "JournalCode",
                "Indentation", "TaxAgencyId", "IncludeUnrealizedGainOrLoss"};
        // Runs after applyFilter so that filter values replace the context's values. For duedate
        // and reportdate bounds this copies the placeholder "true", which the date formatting
        // below then overwrites.
        copyParameters(requestContext, params);

        String repoType = StringUtils.firstNonEmpty(requestContext.getString("reporttype"),
                queryMetadata.getValue("other:reporttype"));
        requestData.put("reporttype", repoType);
        requestData.put("PushType", "rows");
        // JSON mode is on when usejson parses as true or the report type is listed in
        // jsonReportTypes; for example, reporttype ProfitAndLoss turns it on without usejson.
        boolean bUseJSON = StringUtils.parseBoolean(requestContext.getString("usejson"), false);
        if (!bUseJSON && StringUtils.containsString(jsonReportTypes, repoType, true)) {
            bUseJSON = true;
        }
        if (!StringUtils.isEmpty(AttributeFormatter.find((Expression) query.getSelect().getFilter(), "datemacro")) && StringUtils.isEmpty(AttributeFormatter.find((Expression) query.getSelect().getFilter(), "startdate")) && StringUtils.isEmpty(AttributeFormatter.find((Expression) query.getSelect().getFilter(), "enddate"))) {
            hasExplicitDateRange = true;
        }
        if (!StringUtils.isEmpty(endCreateDate)) {
            requestData.put("EndCreateDate", DateHelper.parse(endCreateDate, false, true).format("yyyy-MM-dd"));
        }
        if (!StringUtils.isEmpty(endDate) && !hasExplicitDateRange) {
            requestData.put("EndDate", DateHelper.parse(endDate, false, true).format("yyyy-MM-dd"));
        }
        // endDueDate, startDueDate and reportDate come from applyFilter. Each one is parsed and
        // written back as yyyy-MM-dd over the "true" placeholder.
        if (!StringUtils.isEmpty(endDueDate)) {
            requestData.put("EndDueDate", DateHelper.parse(endDueDate, false, true).format("yyyy-MM-dd"));
        }
        if (!StringUtils.isEmpty(endModDate)) {
            requestData.put("EndModDate", DateHelper.parse(endModDate, false, true).format("yyyy-MM-dd"));
        }
        if (!StringUtils.isEmpty(startCreateDate)) {
            requestData.put("StartCreateDate", DateHelper.parse(startCreateDate, false, true).format("yyyy-MM-dd"));
        }
        if (!StringUtils.isEmpty(startDate) && !hasExplicitDateRange) {
            requestData.put("StartDate", DateHelper.parse(startDate, false, true).format("yyyy-MM-dd"));
        }
        if (!StringUtils.isEmpty(startDueDate)) {
            requestData.put("StartDueDate", DateHelper.parse(startDueDate, false, true).format("yyyy-MM-dd"));
        }
        if (!StringUtils.isEmpty(startModDate)) {
            requestData.put("StartModDate", DateHelper.parse(startModDate, false, true).format("yyyy-MM-dd"));
        }
        if (!StringUtils.isEmpty(reportDate)) {
            requestData.put("ReportDate", DateHelper.parse(reportDate, false, true).format("yyyy-MM-dd"));
        }
        if (!StringUtils.isEmpty(requestContext.getString("Indentation"))) {
            requestData.put("Indentation", requestContext.getString("Indentation"));
        }
        if (!StringUtils.isEmpty(queryMetadata.getValue("other:columns"))) {
            requestData.put("columns", queryMetadata.getValue("other:columns"));
        }
        if (bUseJSON) {
            requestData.put("useJson", "true");
            StringUtils.putDefaults(requestData, ReportDefaults.JSON_KEY, ReportDefaults.JSON_VALUE);
        }
        if (StringUtils.parseBoolean(serviceContext.getString("hasid"), false)) {
            requestData.put("hasid", "true");
        }
        // The Hashtable keys startdate and enddate are separate from StartDate and EndDate. When a
        // start is given with no end, the end is set to today's date.
        if (!StringUtils.isEmpty(requestData.get("startdate")) && StringUtils.isEmpty(requestData.get("enddate"))) {
            requestData.put("enddate", DateHelper.now().format("yyyy-MM-dd"));
        }
        ((ReportExecutor) requestContext).run(new QboReportConverter(), requestData);
    }

    /**
     * For each name, takes the context's value unless applyFilter stored an override under the
     * lower-cased name; every listed name ends up in requestData.
     */
    private void copyParameters(RequestContext row, String[] params) throws ReportException2 {
        for (String name : params) {
            String value = row.getString(name);
            if (filterOverrides.containsKey(name.toLowerCase())) {
                value = filterOverrides.get(name.toLowerCase());
            }
            requestData.put(name, value);
        }
    }

    /**
     * Walks the filter tree depth first, left before right, so when a column appears more than
     * once, the right-most comparison's override wins.
     */
    private void applyFilter(Expression exp) throws ReportException2 {
        if (exp instanceof CompositeExpression) {
            CompositeExpression bin = (CompositeExpression) exp;
            applyFilter(bin.getLeft());
            applyFilter(bin.getRight());
        } else if (exp instanceof ComparisonExpression) {
            ComparisonExpression comp = (ComparisonExpression) exp;

            ComparisonOperator operator = comp.getOperator();

            ValueHolder columnHolder = new ValueHolder();
            ValueHolder valueHolder = new ValueHolder();

            // Only comparisons that bind to a known column not marked isNotAFilter are handled;
            // all other comparisons are ignored here.
            if (AttributeFormatter.bind(comp, columnHolder, valueHolder, columnInfo, operator, null)
                    && isFilterColumn(columnHolder.text)) {
                // Equality sets a report-level override for any filter column; not-equal is
                // accepted only for AccountType.
                if ((operator == ComparisonOperator.EQUAL) ||
                        ((operator == ComparisonOperator.NOT_EQUAL) &&
                                (StringUtils.equalsIgnoreCase(columnHolder.text, "AccountType")))) {
                    // For AccountType the value comes from the service context, not from the
                    // comparison, and is passed through removeAccountType, which returns it
                    // unchanged under EQUAL.
                    if (StringUtils.equalsIgnoreCase(columnHolder.text, "AccountType"))
                        filterOverrides.put(columnHolder.text.toLowerCase(), removeAccountType(serviceContext.getString(columnHolder.text), operator));
                    else
                        filterOverrides.put(columnHolder.text.toLowerCase(), valueHolder.getValue());// Report level filters are case insensitive
                } else if ((operator == ComparisonOperator.BIGGER || operator == ComparisonOperator.BIGGER_EQUAL) && StringUtils.equalsIgnoreCase(columnHolder.text, "duedate")) {
                    // duedate with > or >= sets the start due date, and with < or <= the end due
                    // date; reportdate accepts only < or <=. Any other operator except < and <=
                    // raises error 327682 unless the connection supports SupportEnhancedSQL.
                    filterOverrides.put("startduedate", "true");
                    startDueDate = valueHolder.text;
                } else if ((operator == ComparisonOperator.SMALLER_EQUAL || operator == ComparisonOperator.SMALLER) && StringUtils.equalsIgnoreCase(columnHolder.text, "duedate")) {
                    filterOverrides.put("endduedate", "true");
                    endDueDate = valueHolder.text;
                } else if ((operator == ComparisonOperator.SMALLER_EQUAL || operator == ComparisonOperator.SMALLER) && StringUtils.equalsIgnoreCase(columnHolder.text, "reportdate")) {
                    filterOverrides.put("reportdate", "true");
                    reportDate = valueHolder.text;
                } else if (operator != ComparisonOperator.SMALLER_EQUAL && operator != ComparisonOperator.SMALLER
                        && !connection.isSupported("SupportEnhancedSQL", false))
                    throw ErrorFactory.create(327682, ErrorCategory.DATA_SOURCE, "The {0} operator is not supported for the column {1} of {2} table.", comp.getOperatorName(), columnHolder.text, reportName);
            }
        }
    }

    private boolean isFilterColumn(String colName) throws ReportException2 {
        // A column counts as a filter unless its other:isNotAFilter attribute is true; a missing
        // attribute defaults to false.
        return !StringUtils.toBoolean(columnInfo.getColumn(colName).getAttribute("other:isNotAFilter"), false);
    }

    private String removeAccountType(String value, ComparisonOperator operator) {
        // For NOT_EQUAL, returns the full account-type list without the given type: "Bank" removes
        // "Bank," from the start, and "Equity" removes ",Equity". A value not found in the list is
        // returned as it is.
        if (operator == ComparisonOperator.NOT_EQUAL) { // Removing the specified value from the full list
            String sHayStack = "Bank,OtherCurrentAsset,OtherAsset,FixedAsset,AccountsReceivable,AccountsPayable,CreditCard,OtherCurrentLiability,LongTermLiability,Equity,Income,CostOfGoodsSold,Expense,OtherIncome,OtherExpense,NonPosting";
            if (sHayStack.contains(value))  // if the list contains the specified value
                if (sHayStack.startsWith(value))
                    sHayStack = StringUtils.replace(sHayStack, value + ",", "");
                else
                    sHayStack = StringUtils.replace(sHayStack, "," + value, "");
            else
                return value;
            return StringUtils.trim(sHayStack);
        }
        return value; // Default. No changes to value passed
    }

    @Override
    public String getRequestPath() {
        return null;
    }
}
