/*
 * Runs a report request against an ApiConnection in one of two ways. execute copies the request
 * parameters into reportParams, applies OAuth settings and defaults, then sends a SELECT to
 * executeSelect and an execute statement to executeReportFile, rejecting any other operation.
 * executeSelect turns the query's filters and column defaults into URL parameters and loads rows
 * with a ReportColumnLoader. executeReportFile either loads the report directly or passes this
 * object to the loader as the column callback, gathers columns through addColumn, adds pseudo
 * columns for report options and writes the resulting schema.
 */
package BelviLin;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class ReportTable extends ReportTableBase implements BatchAware, ColumnProvider {
    private ResultRow reportParams;
    private ParsedStatement query;
    private String reportName;
    private String reportType;
    private String reportDescription;
    /**
     * Columns reported by the loader through addColumn; getColumnDefinitions lists them before
     * extraColumns.
     */
    private ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    /**
     * Pseudo columns built from report option parameters in executeReportFile and addColumnValues.
     */
    private ArrayList<ColumnInfo> extraColumns = new ArrayList<ColumnInfo>();
    /**
     * Right-hand values of usable WHERE comparisons, keyed by the lowercased left-hand value;
     * filled by collectFilters and read in executeSelect.
     */
    private Hashtable<String, String> filterValues = new Hashtable<String, String>();
    /**
     * Incremented once per addColumn call; the schema result reports this count minus two as its
     * column total.
     */
    private int columnCount = 0;
    /**
     * Parameter metadata for the selected procedure; it must be set before addColumnValues runs
     * with asColumns true, which looks up each option in it.
     */
    private ParameterMetadata reportSchema;

    @Override
    public void execute(RequestContext context) throws ReportException2 {
        this.context = context;
        connection = (ApiConnection) context.getAttribute("connection");
        reportParams = ResultRowFactory.create();

        // The request parameters are copied before OAuth configuration and the ColumnConstants
        // defaults are applied to the same row.
        StringUtils.copyAll(context.getParams(), reportParams, false);

        OAuthConfigurator.configure(reportParams, connection);

        query = (ParsedStatement) this.context.getAttribute("query");
        StringUtils.setDefaults(reportParams, ColumnConstants.DEFAULT_NAMES, ColumnConstants.DEFAULT_VALUES);
        StatementType operation = query.getOperation();
        // Execute statements go to executeReportFile; of the rest only SELECT is accepted, and
        // anything else raises a data-source error.
        if (!query.isExecute()) {
            if (operation == StatementType.SELECT) {
                executeSelect();
            } else {
                throw ErrorFactory.create(327682, ErrorCategory.DATA_SOURCE,
                        "Unknown Operation: " + operation
                                + ". Only EXEC, CALL, and SELECT statements are allowed for this operation.");
            }
        } else {
            executeReportFile();
        }
    }

    /**
     * Filters from the WHERE clause and each column's default become URL parameters or direct
     * report parameters, the column names go into tablecols, date ranges are added, and the rows
     * are then loaded.
     */
    private void executeSelect() throws ReportException2 {
        ColumnList columnList = connection.fetchColumns(null, null, query.getSource().getName(), true);
        MetadataResult metadata = AttributeFormatter.resolve(connection,
                query.getSource().getName(), true);

        if (query.getSource().getFilter() != null) {
            StringBuilder builder = new StringBuilder();

            collectFilters(query.getSource().getFilter(), columnList, builder);
            // Each unsupported operator adds "name(op), ", so a non-empty builder loses its last
            // separator before the warning is logged; those filters still take part as equality
            // values.
            if (builder.length() > 1) {
                builder.setLength(builder.length() - 2);
                connection.getLogger().log(2, LogLevel.WARNING,
                        "Warning: QBO Reports support only the Equals(=) operator. The following operators in the criteria are not supported and will be treated as Equals: "
                                + builder);
            }
        }

        // The table's other:reporttype property picks the report definition whose code is sent as
        // reporttype.
        ReportDefinition reportDef = ReportCatalog.getReportDefinition(metadata.getProperty("other:reporttype"));
        reportParams.put("reporttype", reportDef.getCode());

        StringBuilder builder = new StringBuilder();

        for (ColumnInfo column : columnList.getColumns()) {
            // Lowercased so the name matches the keys collectFilters puts into filterValues.
            String columnName = column.getName().toLowerCase();
            String value = column.getProperty("other:default");
            builder.append(columnName).append(",");

            if (filterValues.containsKey(columnName)) {
                String filterValue = filterValues.get(columnName);
                String allowedValues = column.getProperty("other:values");

                // When the column has a comma-separated other:values list, the filter value must
                // be in it; with values "Cash,Accrual" a filter of "Gross" fails. A valid filter
                // value then replaces the column default.
                if (!StringUtils.isEmpty(allowedValues)
                        && !StringUtils.contains(StringUtils.split(allowedValues, ","), filterValue, true)) {
                    throw ErrorFactory.create(0, ErrorCategory.DATA_SOURCE,
                            "Invalid value('{1}') for Column: {0}. The value must be one of the following: {2}.",
                            columnName, filterValue, allowedValues);
                }

                value = filterValue;
            }

            if (!StringUtils.isEmpty(value)) {
                // reportdate is normalized to yyyy-MM-dd and sent as a URL parameter. Names
                // starting with date, and indentation when the definition supports it, go into
                // reportParams unchanged; because && binds tighter than ||, the support check
                // applies only to indentation. Other values become URL parameters.
                if (StringUtils.equalsIgnoreCase(columnName, "reportdate")) {
                    addUrlParameter(columnName, DateFormatter.parse(value, false, true).format("yyyy-MM-dd"));
                } else if (StringUtils.startsWith(columnName, "date", true)
                        || StringUtils.startsWith(columnName, "datemacro", true)
                        || StringUtils.equalsIgnoreCase(columnName, "indentation") && reportDef.supportsIndentation()) {
                    reportParams.put(columnName, value);
                } else if (!StringUtils.isEmpty(value)) {
                    addUrlParameter(columnName, value);
                }
            }
        }

        // Every name was followed by a comma, so the last one is dropped; columns a and b give
        // tablecols "a,b".
        if (builder.length() > 0) {
            builder.setLength(builder.length() - 1);
            reportParams.put("tablecols", builder.toString());
        }

        // With asColumns false, the definition's filter mappings, computed date ranges included,
        // are sent as URL parameters.
        addColumnValues(reportDef.getFilterMappings(), reportDef.getDefaultColumns(), false);

        context.load(new ReportColumnLoader(), reportParams);
    }

    /**
     * GetReport loads the report data; any other procedure name builds a schema from the columns
     * the loader reports and writes it to a file under Location, to the supplied stream, or as
     * base64 text in filedata.
     */
    private void executeReportFile() throws ReportException2 {
        String selectName = AttributeFormatter.resolveName(query);
        boolean isGetReport = StringUtils.equalsIgnoreCase(selectName, "GetReport");
        if (!isGetReport) {
            connection.setOption("createschema", "CreateReport");
        }

        OutputStream stream = (OutputStream) context.getAttribute("stream:FileStream");
        // WriteToFile falls back to true through the default passed to toBoolean.
        boolean writeToFile = StringUtils.toBoolean(reportParams.get("WriteToFile"), true);

        reportType = reportParams.get("ReportType");
        ReportDefinition reportDef = ReportCatalog.getReportDefinition(reportType);

        reportName = reportParams.get("ReportName");
        reportDescription = reportParams.get("ReportDescription");
        // Name and description fall back to defaults; report type Sales gives the report name
        // SalesReport.
        if (StringUtils.isEmpty(reportName)) {
            reportName = reportType + "Report";
        }

        if (StringUtils.isEmpty(reportDescription)) {
            reportDescription = "The QuickBooks report for " + reportDef.getDisplayName() + ".";
        }

        reportParams.put("reporttype", reportDef.getCode());

        String columnsParam = reportParams.get("Columns");
        // Spaces are removed from the Columns list, so "a, b" becomes "a,b".
        if (!StringUtils.isEmpty(columnsParam)) {
            reportParams.put("Columns", StringUtils.replace(columnsParam, " ", ""));
        }

        String[] reportColumns = reportDef.getReportColumns();
        String location = StringUtils.nullToDefault(connection.getProperty("Location"), "");

        // Writing a schema file needs Location; the target becomes Location joined with reportName
        // plus .rsd, such as SalesReport.rsd.
        if (!isGetReport && writeToFile) {
            if (StringUtils.isEmpty(location)) {
                throw ErrorFactory.create(327683, ErrorCategory.DATA_SOURCE,
                        "The connection property '{0}' must be specified.", "Location");
            }
            connection.setOption("diskio", selectName);

            location = StringUtils.joinPath(location, reportName + ".rsd");
        }

        // Resolved here because addColumnValues below reads parameters from reportSchema.
        reportSchema = AttributeFormatter.resolveMetadata(connection, selectName);

        ArrayList<String> names = new ArrayList<String>();
        // The caller's names come from the SELECT aliases when present, otherwise from the
        // procedure parameters with a non-empty value; they decide which options count as
        // supplied.
        if (query.getSelect() != null) {
            for (ResolvedExpression expr : query.getSelect().getItems()) {
                names.add(expr.getAlias());
            }
        } else {
            ParameterList params = (ParameterList) context.getAttribute("parameters");
            for (int i = 0; i < params.size(); i++) {
                Parameter param = params.get(i);
                if (param.getValue() != null && !StringUtils.isEmpty(param.getValue().toString())) {
                    names.add(param.getName());
                }
            }
        }

        String[] paramNames = StringUtils.toArray(names);
        // With asColumns true, each filter mapping name becomes a pseudo column whose default is
        // the supplied or computed value.
        addColumnValues(reportDef.getFilterMappings(), reportDef.getDefaultColumns(), true);

        StringBuilder builder = new StringBuilder("[");

        // Only parameters of type 1 that are not standard report fields are checked. Options
        // outside the report's columns, where indentation counts as inside when supported, are
        // errors only if the caller supplied them; other date-suffixed options except ReportDate
        // are skipped; the rest become pseudo columns whose default is any supplied value.
        for (ForeignKeyInfo meta : reportSchema.getParameters()) {
            if (meta.getType() == 1 && !StringUtils.contains(ReportCatalog.REPORT_FIELD_NAMES, meta.getName(), true)) {
                if (!StringUtils.contains(reportColumns, meta.getName(), true)
                        && (!StringUtils.equalsIgnoreCase(meta.getName(), "Indentation")
                                || !reportDef.supportsIndentation())) {
                    if (StringUtils.contains(paramNames, meta.getName(), true)) {
                        builder.append(meta.getName()).append(", ");
                    }
                } else if (!StringUtils.equalsIgnoreCase("ReportDate", meta.getName())
                        && StringUtils.endsWith(meta.getName(), "date", true)) {
                    // other date columns are skipped
                } else {
                    ColumnInfo column = createColumn(
                            meta.getName(), meta.getDescription(),
                            meta.getTypeCode(), buildColumnProperties(true, true, meta.getName(),
                                    reportParams.get(meta.getName()), meta.getAttribute("values")));
                    extraColumns.add(column);
                }
            }
        }

        // Collected names end with ", ", which is cut before the list is bracketed, giving [a, b]
        // in the error.
        if (builder.length() > 1) {
            builder.setLength(builder.length() - 2);
            builder.append("]");
            throw ErrorFactory.create(0, ErrorCategory.DATA_SOURCE,
                    "Following attributes {0} are not supported for '{1}' report type.",
                    builder.toString(), reportType);
        }

        if (isGetReport) {
            context.load(new ReportColumnLoader(), reportParams);
        } else {
            // Only metadata is requested here; the loader calls addColumn on this object for each
            // column, filling columns and columnCount before writeColumns runs.
            reportParams.put("metadatarequest", "true");
            context.load(new ReportColumnLoader(), reportParams, this);

            StringBuilder output = new StringBuilder();

            writeColumns(output);
            context.getResults().set(new HashMap());

            // The schema goes to the file when WriteToFile holds, else to the stream:FileStream
            // stream, else base64-encoded into filedata; a stream IOException is rethrown wrapped.
            if (writeToFile) {
                SchemaFileWriter.write(context, output.toString(), location, 2, false);
                context.setValue("schemafile", location);
            } else if (stream != null) {
                try {
                    stream.write(StringUtils.toBytes(output.toString()));
                } catch (IOException ex) {
                    throw ErrorUtils.wrap((Throwable) ex);
                }
            } else {
                context.setValue("filedata", StringUtils.toBase64(output.toString()));
            }

            context.setValue("result", "success");
            context.setValue("columns", StringUtils.intToString(columnCount - 2));
            context.complete();
        }
    }

    /**
     * Records one URL parameter as a UrlName#/UrlValue# pair in reportParams, with the name
     * normalized and mapped through ReportCatalog.toColumnName.
     */
    private void addUrlParameter(String name, String value) throws ReportException2 {
        reportParams.put("UrlName#", ReportCatalog.toColumnName(StringUtils.normalize(name)));
        reportParams.put("UrlValue#", value);
    }

    /**
     * Each list entry names up to three parameters, a single value, a range start and a range end;
     * empty names are skipped.
     */
    private void addColumnValues(ArrayList<String[]> list, String[] orderedColumns, boolean asColumns)
            throws ReportException2 {
        boolean nonDateFilter = hasNonDateFilter(list);
        for (String[] item : list) {
            boolean[] flags = new boolean[] {
                    !StringUtils.isEmpty(item[0]), !StringUtils.isEmpty(item[1]), !StringUtils.isEmpty(item[2])
            };
            String[] values = new String[3];
            values[0] = flags[0] ? reportParams.get(item[0]) : null;

            // A range is computed only when the single value is empty. A missing start becomes
            // 01-01-1970 and a missing end becomes today when the other bound is given or the
            // default range applies, which needs no non-date filter and both range names among
            // orderedColumns. StartDate alone yields an end of today.
            if (StringUtils.isEmpty(values[0])) {
                boolean hasStart = flags[1] && !StringUtils.isEmpty(reportParams.get(item[1]));
                boolean hasEnd = flags[2] && !StringUtils.isEmpty(reportParams.get(item[2]));
                boolean useDefaultRange = !nonDateFilter && StringUtils.contains(orderedColumns, item[1], true)
                        && StringUtils.contains(orderedColumns, item[2], true);
                values[1] = hasStart ? DateFormatter.parse(reportParams.get(item[1]), false, true).format("yyyy-MM-dd")
                        : useDefaultRange || hasEnd
                                ? DateFormatter.parse("01-01-1970", false, true).format("yyyy-MM-dd") : null;

                values[2] = hasEnd ? DateFormatter.parse(reportParams.get(item[2]), false, true).format("yyyy-MM-dd")
                        : useDefaultRange || hasStart ? DateFormatter.now().format("yyyy-MM-dd") : null;
            }

            // As columns, each named slot becomes a pseudo column from reportSchema, and
            // buildColumnProperties also sends a non-empty value as a URL parameter; otherwise
            // only non-empty values are sent as URL parameters.
            if (asColumns) {
                for (int i = 0; i < flags.length; i++) {
                    if (flags[i]) {
                        ForeignKeyInfo meta = reportSchema.getParameter(item[i]);
                        Hashtable<String, String> properties = buildColumnProperties(true, true, item[i], values[i],
                                meta.getAttribute("values"));

                        extraColumns.add(
                                createColumn(meta.getName(), meta.getDescription(), meta.getTypeCode(), properties));
                    }
                }
            } else {
                for (int i = 0; i < flags.length; i++) {
                    if (flags[i] && !StringUtils.isEmpty(values[i])) {
                        addUrlParameter(item[i], values[i]);
                    }
                }
            }
        }
    }

    /**
     * True when an entry whose start name is not startdate has a non-empty start or end value in
     * reportParams; such a filter turns off the default date range in addColumnValues.
     */
    private boolean hasNonDateFilter(ArrayList<String[]> list) throws ReportException2 {
        for (String[] strings : list) {
            if (!StringUtils.equalsIgnoreCase(strings[1], "startdate")
                    && (!StringUtils.isEmpty(strings[1]) && !StringUtils.isEmpty(reportParams.get(strings[1]))
                            || !StringUtils.isEmpty(strings[2])
                                    && !StringUtils.isEmpty(reportParams.get(strings[2])))) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected MetadataResult getTableDefinition(String catalog, String schema, String tableName)
            throws ReportException2 {
        // Metadata is a flat list of key then value, describing a view named after reportName.
        ArrayList metadata = new ArrayList();
        metadata.add("other:reporttype");
        metadata.add(reportType);
        metadata.add("other:IsStandardTable");
        metadata.add("true");
        return new MetadataResult(catalog, schema, reportName, "VIEW", null, reportDescription, false, metadata);
    }

    @Override
    protected ColumnInfo[] getColumnDefinitions(String catalog, String schema, String tableName)
            throws ReportException2 {
        // Loader columns come first, then pseudo columns, each in the order they were added.
        ColumnInfo[] result = new ColumnInfo[columns.size() + extraColumns.size()];
        int i = 0;

        for (ColumnInfo column : columns) {
            result[i++] = column;
        }

        for (ColumnInfo column : extraColumns) {
            result[i++] = column;
        }

        return result;
    }

    @Override
    public String getDescription() {
        return "";
    }

    /**
     * Loader callback: each reported row becomes a non-filterable column whose type is mapped from
     * DataTypeName.
     */
    @Override
    public void addColumn(ResultRow row) throws ReportException2 {
        Hashtable hashtable = new Hashtable();
        hashtable.put("other:filterable", "false");
        columnCount++;
        columns.add(createColumn(row.get("ColumnName"), row.get("Description"), TypeMapper.DataTypeFromTypeName(
                row.get("DataTypeName")),
                hashtable));
    }

    private Hashtable<String, String> buildColumnProperties(boolean pseudo, boolean filterable, String name,
            String defaultValue, String values) throws ReportException2 {
        Hashtable hashtable = new Hashtable();
        hashtable.put("IsPseudoColumn", StringUtils.boolToString(pseudo));
        hashtable.put("other:filterable", StringUtils.boolToString(filterable));
        // A non-empty default is stored and also sent as a URL parameter, except for indentation.
        if (!StringUtils.isEmpty(defaultValue)) {
            hashtable.put("other:default", defaultValue);

            if (!StringUtils.equalsIgnoreCase("indentation", name)) {
                addUrlParameter(name, defaultValue);
            }
        }
        if (!StringUtils.isEmpty(values)) {
            hashtable.put("other:values", values);
        }

        return hashtable;
    }

    private ColumnInfo createColumn(String columnName, String description, int tqType,
            Hashtable<String, String> properties) throws ReportException2 {
        // Sizes come from TypeMapper for the type code; the column belongs to a table named
        // reportName in the connection's catalog and schema, with a quoted name.
        int[] sizes = TypeMapper.describeType(connection, tqType, null, null, false);

        return new ColumnInfo(-1, connection.getCatalogName(), connection.getSchemaName(), reportName, reportName,
                StringUtils.quoteName(columnName), columnName, tqType, 0,
                sizes[0], sizes[1], sizes[2], false, false, false, true, true, false,
                false, description, null, properties);
    }

    private void collectFilters(Expression expression, ColumnList columns, StringBuilder builder)
            throws ReportException2 {
        // Composite expressions are walked left branch first, then right.
        if (expression instanceof CompositeExpression) {
            collectFilters(((CompositeExpression) expression).getLeft(), columns, builder);
            collectFilters(((CompositeExpression) expression).getRight(), columns, builder);
        } else if (expression instanceof ComparisonExpression) {
            ComparisonExpression comparison = (ComparisonExpression) expression;
            ValueHolder lhs = new ValueHolder();
            ValueHolder rhs = new ValueHolder();
            ComparisonOperator op = comparison.getOperator();

            // A comparison is kept only when it resolves against the column list and its column is
            // filterable or named customer; a later comparison on the same name overwrites the
            // earlier value, and non-equal operators are noted as name(op) for the warning.
            if (AttributeFormatter.resolveComparison(comparison, lhs, rhs, columns, op, null) && (
                    StringUtils.toBoolean(lhs.getColumn().getProperty("other:filterable"), false) ||
                            StringUtils.equalsIgnoreCase(lhs.getColumn().getName(), "customer"))) {
                filterValues.put(lhs.getValue().toLowerCase(), rhs.getValue());

                if (op != ComparisonOperator.EQUAL) {
                    builder.append(lhs.getValue()).append("(").append(ComparisonExpression.toSymbol(op)).append("), ");
                }
            }
        }
    }
}
