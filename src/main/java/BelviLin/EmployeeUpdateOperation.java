/*
 * Updates employee records through a JSON HTTP API. execute loads connection, query, table
 * metadata and column metadata, then picks one of two paths. The simple path fetches one record by
 * id, merges the caller's property values into it and posts it. The batch path reads rows from a
 * source query, fetches each row's current record and collects update items. It posts them in
 * groups of batchsize to a batch endpoint. Both paths build each record body with buildUpdateBody,
 * whose branch is chosen by the batchMode field that executeBatchUpdate sets.
 */
package BelviLin;

import java.util.ArrayList;
import java.util.Vector;

public class EmployeeUpdateOperation extends XmlRequestBuilder implements BatchAware, ResponseHandler {

    /**
     * Column metadata for the entity, loaded in execute; buildUpdateBody reads updateName
     * attributes and data types from it.
     */
    private ColumnList<ColumnInfo> fieldMetadata = new ColumnList<>();
    private ApiConnection connection = null;

    /**
     * Set only by executeBatchUpdate; it switches buildUpdateBody from context properties to
     * per-row cursor values.
     */
    private boolean batchMode = false;
    private String batchUrl = "";
    private String tableName = "";
    private ParsedStatement query;
    private ErrorTarget dataSession;
    private JsonBuilder batchBody;
    /**
     * Table metadata whose other:updateXPath and other:batchUpdateXPath attributes tell the
     * response writer where rows sit in each reply.
     */
    private MetadataResult xPaths;

    @Override
    public void execute(RequestContext requestContext) throws ReportException2 {
        this.config = requestContext;
        context = config.getParameters();

        connection = (ApiConnection) config.getObject("connection");
        query = (ParsedStatement) config.getObject("query");
        xPaths = AttributeFormatter.getTableMetadata(connection, query.getTable().getName(), true);

        StringUtils.applySettings(config.getSettings(), context, false);
        authorize(true);
        // Column metadata is looked up under the plural entity name, e.g. Employee gives
        // Employees.
        fieldMetadata = AttributeFormatter.getColumnList(config, config.getString("entityname") + "s");
        // A missing or unparsable isSimpleUpdate setting counts as false, so the batch path is the
        // default.
        if (StringUtils.toBoolean(config.getString("isSimpleUpdate"), false)) {
            executeSimpleUpdate();

        } else {
            executeBatchUpdate();
        }

    }

    private void executeSimpleUpdate() throws ReportException2 {

        String id = config.getString("id");
        id = StringUtils.require(id, "Id is required for this operation.");

        ResultRow[] resultRows = new ResultRow[0];
        try {
            resultRows = config.fetch(new IdRequest(id), context);
        } catch (Exception ex) {
            throw ErrorUtils.wrap((Throwable) ex);
        }

        // The first fetched row supplies the existing values; null lists are safe here because
        // batchMode is still false.
        String jsonUpdatePostBody = buildUpdateBody(resultRows[0], null, null).toString();
        String entityName = config.getString("entityname");
        entityName = StringUtils.require(entityName, "EntityName is required for this operation.");
        String entityUrlName = config.getString("entityurlname");
        entityUrlName = StringUtils.defaultIfEmpty(entityUrlName, entityName);
        // When entityurlname is empty the entity name is used, so Employee gives the path
        // /employee.
        String postUrl = buildUrl("/" + entityUrlName.toLowerCase());
        String xPathData = xPaths.getAttribute("other:updateXPath");

        postJson(postUrl, xPathData, jsonUpdatePostBody);

    }

    private void executeBatchUpdate() throws ReportException2 {

        batchMode = true;
        tableName = query.getTableName();
        dataSession = (ErrorTarget) config.getObject("ErrorTarget");
        batchUrl = buildUrl("/batch");
        String bSize = config.getString("batchsize");
        // Falls back to 30 items per request when batchsize is not given.
        int batchSize = StringUtils.toInt(bSize, 30);

        try {

            RowCursor cursor = dataSession.executeQuery(config.getString("batchsource"));
            String[] cols = cursor.getColumnNames();
            // Each cursor column becomes a ColumnInfo whose two names are both the column name.
            ColumnInfo[] columnInfos = java.util.Arrays.stream(cols).map(c -> new ColumnInfo(c, c)).toArray(ColumnInfo[]::new);

            int batchRequestIndex = 0;
            batchBody = new JsonBuilder();

            while (cursor.next()) {
                ArrayList<String> critcollist = new ArrayList<String>();
                ArrayList<String> critcolval = new ArrayList<String>();
                boolean hasInvalidIdPresent = false;
                ResultRow[] resultRows = new ResultRow[0];
                for (int col = 0; col < cols.length; col++) {
                    String fieldName = columnInfos[col].getName();
                    int cellIndex = cursor.findColumn(cols[col]);
                    String fieldValue = cursor.getString(cellIndex);

                    // The id column is compared without regard to case; its value selects the
                    // existing record, and every other column becomes an override.
                    if (StringUtils.equalsIgnoreCase(fieldName, "id")) {
                        try {
                            resultRows = config.fetch(new IdRequest(fieldValue), context);
                        } catch (Exception ex) {
                            String errorDescription = StringUtils.errorMessage(ex);
                            // Only a not-found error is turned into a failure row written back to
                            // the data session; any other fetch error aborts the whole batch.
                            if (StringUtils.containsText(errorDescription, "The resource was not found", true)) {

                                ResultRow failRow = new ResultRow();
                                failRow.set("success", "false");
                                failRow.set("id", fieldValue);
                                failRow.set("ErrorDescription", "The resource was not found");
                                failRow.set("ErrorMessage", "Invalid Id");
                                Vector<ResultRow> failedRows = new Vector<ResultRow>();
                                failedRows.add(failRow);
                                AttributeFormatter.writeRows(null, dataSession, failedRows);
                                hasInvalidIdPresent = true;
                                // Stops reading this row's columns; the row is then skipped and
                                // does not count toward the batch size.
                                break;
                            } else {
                                throw ErrorUtils.wrap((Throwable) ex);
                            }
                        }

                    } else {
                        critcollist.add(fieldName);
                        critcolval.add(fieldValue);
                    }

                }
                if (!hasInvalidIdPresent) {
                    appendBatchItem(critcollist, critcolval, batchRequestIndex, resultRows[0]);
                    batchRequestIndex++;
                }
                // A full group is posted and a new body started. For example, 65 valid rows with
                // batchsize 30 give posts of 30, 30 and then 5 items.
                if (batchRequestIndex == batchSize) {
                    String jsonUpdatePostBody = batchBody.toString();
                    String xPathData = xPaths.getAttribute("other:batchUpdateXPath");

                    postJson(batchUrl, xPathData, jsonUpdatePostBody);
                    batchBody = new JsonBuilder();
                    batchRequestIndex = 0;
                }
            }
            // Posts the last partial group; nothing is sent when the row count was an exact
            // multiple of the batch size.
            if (batchRequestIndex > 0) {
                String jsonUpdatePostBody = batchBody.toString();
                String xPathData = xPaths.getAttribute("other:batchUpdateXPath");
                postJson(batchUrl, xPathData, jsonUpdatePostBody);
            }

        } catch (Exception ex) {
            throw ErrorUtils.wrap((Throwable) ex);
        }
    }

    private JsonBuilder buildUpdateBody(ResultRow resultRow, ArrayList<String> critcollist, ArrayList<String> critcolval) throws ReportException2 {
        JsonBuilder jsonBuilder = new JsonBuilder();

        //UPDATE expects full employee object in the request
        //so the existing record's values are written first
        //and the specified column values override them

        for (ColumnInfo columnInfo : fieldMetadata) {
            String columnName = columnInfo.getName();
            String insertPath = columnInfo.getAttribute("other:updateName");

            if (!StringUtils.isEmpty(resultRow.get(columnName))
                    && !StringUtils.isEmpty(insertPath)) {

                int propertyDatatype = AttributeFormatter.toValueType(TypeMapper.toTypeName(columnInfo.getDataType()), ValueTypes.STRING);
                jsonBuilder.put("/json/" + insertPath, resultRow.get(columnName), propertyDatatype);

            }
            
        }

        if (!batchMode) {
            // The property, propertyvalue and propertytype lists are read by the same index, so
            // they must line up; a missing type counts as string.
            for (int i = 0; i < context.getCount("property"); i++) {
                String propertyName = context.getValueAt("property", i);
                String propertyValue = context.getValueAt("propertyvalue", i);
                String propertytype = context.getValueAt("propertytype", i);
                int propertyDatatype = AttributeFormatter.toValueType(StringUtils.defaultIfEmpty(propertytype, "string"), ValueTypes.STRING);
                ColumnInfo columnInfo = fieldMetadata.getColumn(propertyName);
                String insertname = (columnInfo != null) ? columnInfo.getAttribute("other:updateName") : null;  
                // Without metadata or an updateName, the property name itself becomes the JSON
                // key.
                insertname = (StringUtils.isEmpty(insertname) ? propertyName : insertname);
                jsonBuilder.put("/json/" + insertname, propertyValue, propertyDatatype);
            }
        } else {
            // Batch overrides come from the cursor row, typed from the column metadata instead of
            // an explicit type.
            for (int i = 0; i < critcollist.size(); i++) {
                String fieldName = critcollist.get(i);
                String fieldValue = critcolval.get(i);

                ColumnInfo columnInfo = fieldMetadata.getColumn(fieldName);
                int propertyDatatype = AttributeFormatter.toValueType(TypeMapper.toTypeName(columnInfo.getDataType()), ValueTypes.STRING);

                String insertname = columnInfo.getAttribute("other:updateName");
                insertname = StringUtils.isEmpty(insertname) ? fieldName : insertname;
                jsonBuilder.put("/json/" + insertname, fieldValue, propertyDatatype);
            }

        }
        return jsonBuilder;
    }

    private void appendBatchItem(ArrayList<String> critcollist, ArrayList<String> critcolval, int batchRequestIndex, ResultRow resultRow) throws ReportException2 {
        // Item ids are numbered from one, so index 0 gets emp_update1.
        batchBody.put("/json/BatchItemRequest[" + batchRequestIndex + "]/bId", "emp_update" + (batchRequestIndex + 1), ValueTypes.STRING);
        batchBody.put("/json/BatchItemRequest[" + batchRequestIndex + "]/operation", "update", ValueTypes.STRING);
        JsonBuilder jsonObject = buildUpdateBody(resultRow, critcollist, critcolval);
        // The nested employee body is stored with the CUSTOM type, unlike the STRING fields above
        // it.
        batchBody.put("/json/BatchItemRequest[" + batchRequestIndex + "]/Employee", jsonObject.toString(), ValueTypes.CUSTOM);

    }

    private void postJson(String requesturl, String xpathrowdata, String data) throws ReportException2 {

        // Each post builds a new request, so headers and URL are not carried over between batch
        // groups.
        HttpRequest httpRequest = HttpRequestHandler.createRequest(context, config);
        httpRequest.setUrl(requesturl);
        httpRequest.setContentType("application/json");
        httpRequest.setAccept("application/json");
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler(httpRequest,
                HttpRequestHandler.createWriterWithoutHeaders(config, "json", this, xpathrowdata));
        httpRequestHandler.setRequestBody(data);
        httpRequestHandler.sendRequest("POST");

    }

    @Override
    public String getRootPath() {
        return "";

    }

    @Override
    public void finish(RequestContext requestContext) throws ReportException2 {
        requestContext.complete();
    }
}
