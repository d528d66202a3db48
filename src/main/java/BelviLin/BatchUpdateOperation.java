/*
 * Runs an update against QuickBooks Online, either as a single update driven by the query filter
 * or, when a batchsource is given, as batched requests built from the rows that source query
 * returns. execute() reads the connection settings from requestData and builds the batch endpoint
 * URL. For each source row it fills requestData, calls prepareRequest() to bind it through a
 * QuickBooksSqlBuilder and stores a copy in pendingRecords, and every batchSize rows flushBatch()
 * turns the collected ids into a select query and posts the payload. Result rows reach
 * handleRecord(), which filters them into this.rows, and execute() then trims line-item rows and
 * hands off to prepareBatch or fetchAll.
 */
package BelviLin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BatchUpdateOperation
  extends DateValues
  implements BatchAware, ColumnProvider
{
  private String objectType2 = "";
  private QuickBooksSqlBuilder requestBuilder = null;
  private String serviceName = "";
  private boolean batchMode = false;
  /**
   * Line ids targeted by the update; after the update only result rows whose line key is in this
   * list are kept, apart from the first row.
   */
  private ArrayList<String> lineIds = new ArrayList();
  private StringBuilder batchXml = new StringBuilder("<IntuitBatchRequest xmlns=\"http://schema.intuit.com/finance/v3\">\n");
  private int batchCounter = 1;
  private HashMap<Integer, Boolean> batchResults;
  private boolean hasErrors = false;
  private String batchUrl = "";
  private String realmId = "";
  /**
   * Payload built by flushBatch from pendingRecords; postBatch sends it as postDataBatch.
   */
  private String batchPayload = "";
  /**
   * Grows from "Select * from <entity> Where Id IN (" into the full query inside flushBatch, and
   * is reset after each flush that is not the last.
   */
  private String queryPrefix = "";
  /**
   * Comma-led list of quoted ids, e.g. ",'1','2'"; flushBatch strips the leading comma before
   * closing the IN list.
   */
  private String idList = "";
  private String entityName3 = "";
  private int sequenceNumber = 1;
  private ArrayList<ResultRow> pendingRecords = new ArrayList();
  /**
   * Maps a parent entity id to the line ids sent for it, so handleRecord can tell which returned
   * lines were part of the update.
   */
  private HashMap<String, String[]> lineIdsByParent = new HashMap();
  
  @Override
  public void execute(RequestContext context)
    throws ReportException2
  {
    init(context);
    if (StringHelper.isEmpty(this.requestData.get("companyid"))) {
      throw ErrorFactory.create(327683, ErrorSource.DATA_SOURCE, new StringBuilder().append("The CompanyID must be specified in order to communicate with QuickBooks Online.").toString());
    }
    this.serviceName = this.query.getTableName();
    // Batch mode is chosen by a non-empty batchsource; that value is later passed to
    // errorTarget.executeQuery to fetch the rows to update.
    this.batchMode = !StringHelper.isEmpty(this.requestData.get("batchsource"));
    this.realmId = (this.batchMode ? this.requestData.get("batchsource") : "");
    this.errorTarget = (ErrorTarget) context.getObject("ErrorTarget");
    // URL precedence: CustomBaseURL plus /v3/company/, then the sandbox host when UseSandbox is
    // "true", else the production host; the next step appends the realmId setting and /batch, e.g.
    // .../v3/company/123/batch.
    this.batchUrl = (!StringHelper.isEmpty(this.requestData.get("CustomBaseURL")) ? this.requestData.get("CustomBaseURL") + "/v3/company/" : StringHelper.textEquals(this.requestData.get("UseSandbox"), "true") ? "https://sandbox-quickbooks.api.intuit.com/v3/company/" : "https://quickbooks.api.intuit.com/v3/company/");
    this.batchUrl += new StringBuilder().append(this.requestData.get("realmId")).append("/batch").toString();
    // entityname is required; its lowercase form names the table in the Id IN select query.
    this.entityName3 = StringHelper.requireValue(this.requestData.get("entityname"), "EntityName is required for this operation.");
    if (this.batchMode)
    {
      this.batchResults = new HashMap();
      this.sequenceNumber = 1;
      this.objectType2 = "qbippUpdateObject";
      // Line items need per-row line ids, so the source columns are mapped and the rows parsed
      // rather than read straight from the cursor.
      if (StringHelper.textEquals(this.objectType, "IPPLineItem"))
      {
        this.lineKey = "LineId";
        this.legacyNaming = true;
        String iDColumn = "";
        try
        {
          RowCursor cursor = this.errorTarget.executeQuery(this.realmId);
          ColumnSet columnSet = new ColumnSet(cursor, loadColumnDefs(this.serviceContext, this.serviceName));
          // Finds the source column mapped to the target named <entityName>id; iDColumn stays
          // empty when none matches.
          for (int colIndex = 0; colIndex < columnSet.expressions.length; colIndex++) {
            if (StringHelper.textEquals(columnSet.targets[colIndex].getName(), new StringBuilder().append(this.entityName).append("id").toString()))
            {
              iDColumn = columnSet.sourceNames[colIndex];
              break;
            }
          }
          ResultRow[] rows = parseRows(this.serviceContext, cursor, iDColumn, columnSet);
          this.queryPrefix = new StringBuilder().append("Select * from ").append(this.entityName3.toLowerCase()).append(" Where Id IN (").toString();
          int batchCount = 0;
          for (ResultRow sourceRow : rows)
          {
            ResultRow resultRow = context.createRow();
            // Each line id of the row is recorded so the final trimming keeps its result rows.
            for (int p = 0; p < sourceRow.count(this.lineKey); p++) {
              this.lineIds.add(sourceRow.getAt(this.lineKey, p));
            }
            this.outputSink = new ExpressionList<>();
            registerColumns(sourceRow);
            // Clears the previous row's line ids before this row's values are set at indexes 0 to
            // n-1.
            this.requestData.remove("lineid");
            for (int p = 0; p < sourceRow.count(this.lineKey); p++) {
              this.requestData.setAt("lineid", sourceRow.getAt(this.lineKey, p), p);
            }
            this.requestData.set("id", sourceRow.get(new StringBuilder().append(this.entityName).append("id").toString()));
            this.requestData.set("isBatchOperation", "false");
            // Appends the id quoted and escaped, e.g. id a'b adds ,'a\'b'.
            this.idList = new StringBuilder().append(this.idList).append(",'").append(escapeQueryValue(this.requestData.get("id"))).append("'").toString();
            
            batchCount++;
            this.requestBuilder = new QuickBooksSqlBuilder(this.outputSink, true);
            prepareRequest();
            String[] lineIdValues = new String[this.requestData.count("lineId")];
            for (int p = 0; p < this.requestData.count("lineid"); p++) {
              lineIdValues[p] = this.requestData.getAt("lineId", p);
            }
            this.lineIdsByParent.put(this.requestData.get("id"), lineIdValues);
            StringHelper.copyToRow(this.requestData, resultRow, false);
            this.pendingRecords.add(resultRow);
            // A full group is flushed with isLast false, which resets the id list and pending
            // records; e.g. batchSize 30 and 65 rows give flushes after rows 30 and 60 and a final
            // one for the last 5.
            if (batchCount == this.batchSize)
            {
              flushBatch(context, false);
              batchCount = 0;
            }
          }
          // The last partial group is flushed with isLast true, which leaves the query and pending
          // records in place.
          if (batchCount > 0) {
            flushBatch(context, true);
          }
        }
        catch (Exception e)
        {
          // Any failure while building or posting batches is printed to standard output instead of
          // rethrown, so execute continues to the result handling below.
          if (!StringHelper.textEquals(StringHelper.messageOf(e), "null")) {
            System.out.println(StringHelper.messageOf(e));
          }
        }
      }
      else
      {
        try
        {
          RowCursor cursor = this.errorTarget.executeQuery(this.realmId);
          // baseRow snapshots the request settings so each cursor row starts from the same values.
          ResultRow baseRow = context.createRow();
          StringHelper.copyToRow(this.requestData, baseRow, false);
          this.queryPrefix = new StringBuilder().append("Select * from ").append(this.entityName3.toLowerCase()).append(" Where Id IN (").toString();
          int batchCount = 0;
          while (cursor.next())
          {
            ResultRow resultRow = context.createRow();
            this.requestData.remove(null);
            // Restores the snapshot so values set for the previous row do not carry over.
            StringHelper.copyFromRow(baseRow, this.requestData, false);
            String[] entityIds = cursor.getColumnNames();
            String idKey = "";
            // Every non-empty column of the row is copied into requestData by name; only a column
            // named Id adds to idList and counts toward the batch.
            for (String colName : entityIds)
            {
              int colNum = cursor.findColumn(colName);
              idKey = cursor.getString(colNum);
              if (!StringHelper.isEmpty(idKey))
              {
                this.requestData.set(colName, idKey);
                if (StringHelper.textEquals(colName, "Id"))
                {
                  this.idList = new StringBuilder().append(this.idList).append(",'").append(escapeQueryValue(idKey)).append("'").toString();
                  batchCount++;
                }
              }
            }
            // idList accumulates until a flush, so this fails only when no row in the current
            // group has supplied an Id.
            if (StringHelper.isEmpty(this.idList)) {
              throw ErrorFactory.create(393218, ErrorSource.SQL, new StringBuilder().append("Id must be specified to execute an update.").toString());
            }
            this.requestBuilder = new QuickBooksSqlBuilder();
            this.requestBuilder.setMetadata(this.queryMetadata);
            prepareRequest();
            StringHelper.copyToRow(this.requestData, resultRow, false);
            this.pendingRecords.add(resultRow);
            if (batchCount == this.batchSize)
            {
              flushBatch(context, false);
              batchCount = 0;
            }
          }
          if (batchCount > 0) {
            flushBatch(context, true);
          }
        }
        catch (Exception e)
        {
          if (!StringHelper.textEquals(StringHelper.messageOf(e), "null")) {
            System.out.println(StringHelper.messageOf(e));
          }
        }
      }
    }
    else
    {
      // Outside batch mode the id comes from the query filter; when the filter has no id,
      // findKeyColumn names another key column to look it up by.
      if ((this.objectType.equals("IPPTransaction")) || (this.objectType.equals("IPPEntity")) || (this.objectType.equals("IPPLineItem")))
      {
        this.objectType2 = "qbippUpdateObject";
        String id = ColumnResolver.findValue(this.query.getFilter(), "id");
        if (StringHelper.isEmpty(id))
        {
          String keyIfNotId = findKeyColumn();
          if (!StringHelper.isEmpty(keyIfNotId)) {
            id = ColumnResolver.findValue(this.query.getFilter(), keyIfNotId);
          }
        }
        String entityId = ColumnResolver.findValue(this.query.getFilter(), new StringBuilder().append(this.entityName).append("id").toString());
        String lineId = ColumnResolver.findValue(this.query.getFilter(), this.collectionIdName);
        if ((this.objectType.equals("IPPLineItem")) && (!StringHelper.isEmpty(lineId)) && (!StringHelper.isEmpty(entityId)))
        {
          // line items are addressed as "<parent id>|<line id>"
          id = new StringBuilder().append(entityId).append("|").append(lineId).toString();
          this.lineIds.add(ColumnResolver.findValue(this.query.getFilter(), this.lineKey));
        }
        this.requestData.set("id", id);
        this.requestBuilder = new QuickBooksSqlBuilder();
        this.requestBuilder.setMetadata(this.queryMetadata);
        prepareRequest();
      }
      // Earlier rows are cleared so this.rows holds only the results of this run.
      this.rows.clear();
      // isNormalUpdate marks the request as a single, non-batch update.
      this.requestData.set("isNormalUpdate", "true");
      ((ReportExecutor)context).run(lock.lookup(this.objectType2), this.requestData, this);
    }
    if (!StringHelper.isEmpty(this.lineKey))
    {
      // keep the first row and only the rows of lines that were updated
      this.lineKey = this.lineKey.toLowerCase();
      // Index 0 is always kept; any later row is removed when its line key is empty or not in
      // lineIds, and the index steps back so the row shifted into its place is checked too.
      for (int colIndex = 0; colIndex < this.rows.size(); colIndex++)
      {
        ResultRow resultRow = (ResultRow)this.rows.elementAt(colIndex);
        if (!StringHelper.isEmpty(resultRow.get(this.lineKey))) {
          if ((!this.lineIds.contains(resultRow.get(this.lineKey))) && (colIndex > 0))
          {
            this.rows.removeElementAt(colIndex);
            colIndex--;
          }
        }
        else if (colIndex > 0)
        {
          this.rows.removeElementAt(colIndex);
          colIndex--;
        }
      }
    }
    if (this.batchMode)
    {
      // Each id stored under categorytypeIds in the shared state gets its own failure row, since
      // those items cannot be soft deleted.
      ArrayList<String> arrayList = (ArrayList)ColumnResolver.getAttribute(ColumnResolver.getState(this.serviceContext), "categorytypeIds");
      if (arrayList != null) {
        for (String s : arrayList)
        {
          ResultRow rr = new ResultRow();
          rr.set("id", s);
          rr.set("success", "false");
          rr.set("ErrorMessage", "Cannot Soft Delete a category type Item. Please use Hard Delete with Delete query for category type Items.");
          this.rows.add(rr);
        }
      }
      prepareBatch(context, this.serviceName, this.realmId);
    }
    else
    {
      fetchAll(false);
    }
  }
  
  /**
   * Clears property fields from requestData, configures requestBuilder with the service's column
   * definitions, CountryCode and metadata, then binds the query and request data; callers must
   * assign requestBuilder first. It then sets includecolumns and isUpdate, and throws when
   * objectType2 has not been set.
   */
  public void prepareRequest()
    throws ReportException2
  {
    this.requestData.remove("propertyvalue");
    this.requestData.remove("propertytype");
    this.requestData.remove("property");
    this.requestBuilder.setColumnDefinitions(loadColumnDefs(this.serviceContext, this.serviceName));
    this.requestBuilder.setCountryCode(this.connection.getProperty("CountryCode"));
    this.requestBuilder.setMetadata(this.queryMetadata);
    this.requestBuilder.bind(this.query, this.requestData, this.serviceContext, this.batchMode);
    String includeColumns = buildSelectList(this.serviceContext, this, "*", this.serviceName);
    this.requestData.set("includecolumns", includeColumns);
    this.requestData.set("isUpdate", "true");
    if (StringHelper.isEmpty(this.objectType2)) {
      throw ErrorFactory.create(0, ErrorSource.DATA_SOURCE, "The ObjectType must be IPPTransaction, IPPEntity, or IPPLineItem");
    }
  }
  
  @Override
  public String getSummary()
  {
    return "";
  }
  
  /**
   * In batch mode with a line key, a row is kept as a success when its Lineid is among those sent
   * for its parent id, kept with AffectedRows 1 when it has no line key, and dropped otherwise.
   * Without a line key, a row whose id is in inactiveids is replaced by a failure row. Outside
   * batch mode every row is kept.
   */
  @Override
  public void handleRecord(ResultRow row)
    throws ReportException2
  {
    if (this.batchMode)
    {
      if (!StringHelper.isEmpty(this.lineKey))
      {
        String[] idsNode = this.lineIdsByParent.get(row.get(new StringBuilder().append(this.entityName).append("id").toString()));
        boolean sideNode = StringHelper.containsValue(idsNode, row.get("Lineid"));
        if ((!StringHelper.isEmpty(row.get(this.lineKey))) && (sideNode))
        {
          row.set("Success", "true");
          row.set("AffectedRows", "1");
          this.rows.add(row);
        }
        else if (StringHelper.isEmpty(row.get(this.lineKey)))
        {
          row.set("AffectedRows", "1");
          this.rows.add(row);
        }
      }
      else if (ColumnResolver.getAttribute(ColumnResolver.getState(this.serviceContext), "inactiveids") != null)
      {
        if (StringHelper.listContains((List)(ArrayList)ColumnResolver.getAttribute(ColumnResolver.getState(this.serviceContext), "inactiveids"), row.get("id")))
        {
          ResultRow rr = new ResultRow();
          rr.set("id", row.get("id"));
          rr.set("success", "false");
          rr.set("ErrorMessage", "Inactive entitiy cannot be updated.");
          this.rows.add(rr);
        }
        else
        {
          this.rows.add(row);
        }
      }
      else
      {
        this.rows.add(row);
      }
    }
    else {
      this.rows.add(row);
    }
  }
  
  /**
   * Backslashes are escaped before quotes so the added backslashes are not doubled; e.g. a'b\c
   * becomes a\'b\\c. String.valueOf turns null into "null".
   */
  private static String escapeQueryValue(String value)
  {
    return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
  }
  
  /**
   * Passes the payload and batch URL through requestData and runs a FetchTask with
   * BatchXmlRequest, with this object as the handler for returned rows.
   */
  private void postBatch(String serviceBaseUrl, RequestContext context)
    throws ReportException2
  {
    this.requestData.set("postDataBatch", this.batchPayload);
    this.requestData.set("batchUrl", serviceBaseUrl);
    this.requestData.set("isBatchOperation", "true");
    new DateValues.FetchTask(context, new BatchXmlRequest(), this.requestData, this).execute();
  }
  
  /**
   * Maps IPPTransaction, IPPEntity and IPPLineItem to qbippUpdateObject and returns any other type
   * unchanged. Transactions and entities need a non-empty id; for line items the id is read from
   * <entityname>id (from requestData in batch mode, from the filter otherwise) and updateelement
   * is copied from linekey.
   */
  private String resolveObjectType(String string)
    throws ReportException2
  {
    String newObjectType = string;
    if ((this.objectType.equals("IPPTransaction")) || (this.objectType.equals("IPPEntity")))
    {
      newObjectType = "qbippUpdateObject";
      String id = this.batchMode ? this.requestData.get("id") : ColumnResolver.findValue(this.query.getFilter(), "id");
      if (StringHelper.isEmpty(id)) {
        throw ErrorFactory.create(393218, ErrorSource.SQL, new StringBuilder().append("Id must be specified to execute an update.").toString());
      }
    }
    else if (this.objectType.equals("IPPLineItem"))
    {
      newObjectType = "qbippUpdateObject";
      String entityName2 = this.requestData.get("entityname");
      this.requestData.set("id", this.batchMode ? this.requestData.get(new StringBuilder().append(entityName2).append("id").toString()) : ColumnResolver.findValue(this.query.getFilter(), new StringBuilder().append(entityName2).append("id").toString()));
      if (!this.batchMode)
      {
        String lineId = ColumnResolver.findValue(this.query.getFilter(), "lineid");
        this.requestData.set("lineid", lineId);
      }
      this.requestData.set("updateelement", this.requestData.get("linekey"));
    }
    return newObjectType;
  }
  
  /**
   * Completes the select query for the collected ids, builds the batch payload from pendingRecords
   * and posts it when it is non-empty.
   */
  private void flushBatch(RequestContext context, boolean isLast)
    throws ReportException2
  {
    String[] activeFilterEntities;
    // drop the leading comma of the collected id list
    this.idList = this.idList.substring(1, this.idList.length());
    // e.g. an idList of ,'1','2' becomes '1','2' and the query ends with Where Id IN ('1','2').
    this.queryPrefix = (this.queryPrefix + this.idList + ")");
    activeFilterEntities = new String[] { "Accounts", "Customers", "items", "Employees", "Departments", "Class", "PaymentMethods", "Vendors" };
    // For these services the query matches both active and inactive records.
    if (StringHelper.containsValue(activeFilterEntities, this.serviceName)) {
      this.queryPrefix += " AND Active IN (true, false)";
    }
    // Errors while setting the query or resolving the object type are swallowed, so the payload is
    // still built from whatever was set.
    try{
    	this.requestData.set("query", this.queryPrefix);
        this.requestData.set("isBatchOperation", "false");
        this.objectType2 = resolveObjectType(this.objectType2);
        this.requestData.set("operationName", this.objectType2);
    }catch(Exception e) {}
    
    this.batchPayload = new BatchXmlRequest().queryAndBatch(context, this.pendingRecords, this.requestData);
    if (!StringHelper.isEmpty(this.batchPayload)) {
      postBatch(this.batchUrl, context);
    }
    // The last group leaves its state in place; any other group resets it for the next one.
    if (!isLast)
    {
      this.queryPrefix = new StringBuilder().append("Select * from ").append(this.entityName3.toLowerCase()).append(" Where Id IN (").toString();
      this.idList = "";
      this.pendingRecords.clear();
    }
  }
}
