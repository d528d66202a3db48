/*
 * Writes rows to QuickBooks Online in one of two ways: a single insert run through a handler, or,
 * when batchsource is given, a batch mode that reads source rows and sends them to the batch
 * endpoint in groups. In batch mode, resolveOperation and processRow turn each source row into a
 * request. Add requests are appended to batchXml as BatchItemRequest elements and posted once
 * batchSize is reached. Update requests run at once, and their line rows are kept in pendingRows.
 * addRow collects result rows and tags them with BatchNumber, or puts them in invoiceRows while an
 * automatic-payment invoice query runs.
 */
package BelviLin;

import java.util.ArrayList;
import java.util.Vector;

public class BatchRequest extends ReportFetcherBase implements BatchAware, ColumnProvider {

   /**
    * Holds line rows kept from update runs; at the end of execute it replaces rows when update
    * mode was used.
    */
   private Vector<ResultRow> pendingRows;
   private boolean isOnline = false;
   private boolean isAutoPayment = false;
   private ArrayList<ResultRow> invoiceRows = new ArrayList<>();
   /**
    * Accumulates the batch XML. sendBatch sets it to null, so it must be recreated before the next
    * appendBatchItem.
    */
   private StringBuilder batchXml = new StringBuilder("<IntuitBatchRequest xmlns=\"http://schema.intuit.com/finance/v3\">\n");
   /**
    * Next batch number that addRow gives to result rows.
    */
   private int batchNumber = 1;
   private boolean isUpdateMode = false;
   /**
    * Counts update runs starting at 1. The first update creates pendingRows, and the count is
    * written as BatchNumber on update result rows.
    */
   private int insertCount = 1;
   /**
    * Rows left in the current line-item group. When it reaches 0, the next row carrying
    * BatchNumberOfLineItems opens a new group.
    */
   private int lineItemCount = 0;
   /**
    * Set once an update result contains a SubTotalLineDetail line; it shifts the range of rows
    * copied to pendingRows back by one.
    */
   private boolean hasSubTotal = false;
   private ExpressionList<ResolvedExpression> connectionParams;
   private String lastResponse = "";
   private String companyId;
   private String batchUrl;
   /**
    * Number of items currently held in batchXml.
    */
   private int batchCount = 0;
   private ColumnSet queryResult;
   private RowCursor resultSet;

   @Override
   public void execute(RequestContext context) throws ReportException2 {
      this.init(context);
      String operation = "";
      if (StringUtils.isBlank(this.requestData.getParam("companyid"))) {
         throw ErrorFactory.create(327683, ErrorCategory.DATA_SOURCE, "The CompanyID must be specified in order to communicate with QuickBooks Online.");
      } else {
         this.companyId = this.requestData.get("companyid");
         // A non-blank batchsource switches on batch mode, and its value is the token passed to
         // errorTarget.fetch.
         this.isOnline = !StringUtils.isBlank(this.requestData.get("batchsource"));
         String token = this.requestData.get("batchsource");
         this.errorTarget = (ErrorTarget) context.getObject("ErrorTarget");
         if (this.isOnline) {
            // The URL uses CustomBaseURL plus /v3/company/ when that is set, else the sandbox host
            // when UseSandbox is "true" in any case, else the production host; realmId and /batch
            // follow. Example: realmId 123 with neither setting gives the production host followed
            // by 123/batch.
            this.batchUrl = (!StringUtils.isBlank(this.requestData.getParam("CustomBaseURL")) ? this.requestData.getParam("CustomBaseURL") + "/v3/company/" : StringUtils.equalsIgnoreCase(this.requestData.getParam("UseSandbox"), "true") ? "https://sandbox-quickbooks.api.intuit.com/v3/company/" : "https://quickbooks.api.intuit.com/v3/company/") + this.requestData.getParam("realmId") + "/batch";
            ResultRow[] batchRows = null;
            ArrayList<ResultRow> rowsList = new ArrayList<>();
            ResultRow template = context.newRow();
            StringUtils.copyParams(this.requestData, template, false);

            try {
               this.resultSet = this.errorTarget.fetch(token);
            } catch (Exception e) {
               throw ErrorUtils.wrap((Throwable) e);
            }

            this.queryResult = new ColumnSet(this.resultSet, this.loadColumnDefs(context, this.query.getTableName()));
            // Line items are grouped by a key column. DocNumber wins because the second loop
            // overwrites matchIndex; otherwise an <entity>id column is used, and with neither the
            // first column is used. Every branch sets legacyNaming, so parseRows always runs here.
            if (this.objectType.equals("IPPLineItem")) {
               int docNumberFound = 0;
               int idFound = 0;
               int matchIndex = 0;

               int col;
               for(col = 0; col < this.queryResult.targets.length; ++col) {
                  if (StringUtils.equalsIgnoreCase(this.queryResult.targets[col].getName(), this.entityName + "id")) {
                     this.legacyNaming = true;
                     idFound = 1;
                     matchIndex = col;
                     break;
                  }
               }

               for(col = 0; col < this.queryResult.targets.length; ++col) {
                  if (StringUtils.equalsIgnoreCase(this.queryResult.targets[col].getName(), "DocNumber")) {
                     this.legacyNaming = true;
                     docNumberFound = 1;
                     matchIndex = col;
                     break;
                  }
               }

               if (docNumberFound == 0 && idFound == 0) {
                  this.legacyNaming = true;
                  matchIndex = 0;
               }

               if (this.legacyNaming) {
                  batchRows = this.parseRows(context, this.resultSet, this.queryResult.sourceNames[matchIndex], this.queryResult);
               }
            }

            String operation2 = "";
            this.batchCount = 0;
            // Other object types are read from the cursor row by row, and each column is renamed
            // to its target name.
            if (batchRows == null) {
               rowsList = new ArrayList<>();

               while(this.resultSet.hasNext()) {
                  ResultRow row = context.newRow();

                  for (String colName : this.resultSet.getColumnNames()) {
                     int idx = this.resultSet.columnIndex(colName);
                     row.setValue(this.queryResult.targets[idx].getName(), this.resultSet.getValue(idx));
                  }

                  rowsList.add(row);
               }
            }

            if (batchRows == null) {
               for (ResultRow row : rowsList) {
                  this.processRow(row, context, template, operation);
               }
            } else {
               for (ResultRow row : batchRows) {
                  this.processRow(row, context, template, operation);
               }
            }

            // Flushes a partial final batch; a full batch was already sent inside processRow and
            // the count reset to 0. Example: batchSize 30 and 65 rows send 30 and 30 there, then 5
            // items here, with only the closing tag appended.
            if (this.batchCount > 0 && this.batchCount < this.batchSize) {
               this.appendBatchItem(operation2, this.batchCount, true);
               this.sendBatch(this.batchUrl, context);
            }
         } else {
            // On the single-insert path the query columns become connectionParams, which
            // resolveOperation and buildAutoPaymentLines read as attributes.
            this.connectionParams = this.query.getColumns();
            String queryText = this.resolveOperation(context, operation, this.query, this.query.getTableName());
            // A blank result means the object type matched none of the three handled kinds, so
            // resolveOperation left the empty default.
            if (StringUtils.isBlank(queryText)) {
               throw ErrorFactory.create(0, ErrorCategory.DATA_SOURCE, "The ObjectType must be IPPTransaction, IPPEntity, or IPPLineItem");
            }

            this.requestData.setParam("isInsert", "true");
            this.rows.clear();
            context.run(BatchRequest.lock.getHandler(queryText), this.requestData, this);
            this.fetchAll(false);
         }

         if (this.isOnline) {
            // In update mode the rows gathered in pendingRows become the result rows.
            if (this.isUpdateMode) {
               this.rows.clear();
               this.rows = this.pendingRows;
               this.pendingRows = null;
            }

            this.prepareBatch(context, this.query.getTableName(), token);
         }

      }
   }

   private void processRow(ResultRow row, RequestContext context, ResultRow parentRow, String operation) throws ReportException2 {
      // With legacyNaming, each row gets a fresh outputSink, which resolveOperation hands to the
      // line-item SQL builder in batch mode.
      if (this.legacyNaming) {
         this.outputSink = new ExpressionList<>();
      }

      // requestData is reset and refilled from the template row so that parameters from the
      // previous row do not carry over; registerColumns then adds this row's values.
      this.requestData.reset();
      StringUtils.copyParams(parentRow, this.requestData, false);
      this.registerColumns(row);
      String op = this.resolveOperation(context, operation, this.query, this.query.getTableName());
      // Updates are not batched: the handler runs right away and fills rows through addRow.
      if (StringUtils.equalsIgnoreCase(op, "qbippUpdateObject")) {
         this.isUpdateMode = true;
         this.requestData.setParam("IsInsert", "true");
         context.run(lock.getHandler(op), this.requestData, this);
         if (this.insertCount == 1) {
            this.pendingRows = new Vector<>();
         }

         // Picks the last maxItemIndex rows, leaving out the final row when a subtotal was seen,
         // and copies them only if start ≥ 0 and end ≤ size − 1. Example: 5 rows, maxItemIndex 3,
         // with subtotal gives start 1 and end 4, so rows 1 to 3 are copied.
         int start = this.hasSubTotal ? this.rows.size() - 1 - this.maxItemIndex : this.rows.size() - this.maxItemIndex;
         int end = this.hasSubTotal ? this.rows.size() - 1 : this.rows.size();
         if (start >= 0 && end <= this.rows.size() - 1) {
            for(int idx = start; idx < end; ++idx) {
               this.pendingRows.add(this.rows.get(idx));
            }
         }

         this.rows.clear();
         this.maxItemIndex = 1;
         ++this.insertCount;
      } else {
         ++this.batchCount;
         // Builds the create-request XML for this row; it becomes one batch item.
         this.lastResponse = (new EntityPostRequest()).buildRequest(null, true, context, this.requestData);
         // When the batch is full, this item and the closing tag are appended, the batch is
         // posted, and the count and XML start over.
         if (this.batchCount == this.batchSize) {
            this.appendBatchItem(this.lastResponse, this.batchCount, false);
            this.appendBatchItem(this.lastResponse, this.batchCount, true);
            this.sendBatch(this.batchUrl, context);
            this.batchCount = 0;
            this.batchXml = null;
            this.batchXml = new StringBuilder("<IntuitBatchRequest xmlns=\"http://schema.intuit.com/finance/v3\">\r \n");
         } else {
            this.appendBatchItem(this.lastResponse, this.batchCount, false);
         }
      }

   }

   private String resolveOperation(RequestContext context, String operation, ParsedStatement statement, String token) throws ReportException2 {
      // The operation argument is only a default and comes back unchanged for other object types.
      // Line items choose add when the <entity>id parameter is blank, otherwise update with that
      // id; transactions and entities always add.
      if (!this.objectType.equals("IPPTransaction") && !this.objectType.equals("IPPEntity")) {
         if (this.objectType.equals("IPPLineItem")) {
            QuickBooksSqlBuilder builder;
            // The builder gets the per-row outputSink only in batch mode with legacyNaming.
            if (this.legacyNaming && this.isOnline) {
               builder = new QuickBooksSqlBuilder(this.outputSink, true);
            } else {
               builder = new QuickBooksSqlBuilder();
            }

            builder.setMetadata(this.queryMetadata);
            builder.setLineDefs(this.loadColumnDefs(context, token));
            builder.setCountryCode(this.connection.getSetting("CountryCode"));
            builder.setStatement(statement, this.requestData, context, this.isOnline);
            String selectList = this.buildSelectList(context, this, "*", token);
            this.requestData.setParam("includecolumns", selectList);
            String idValue = this.requestData.getParam(this.entityName + "id");
            if (StringUtils.isBlank(idValue)) {
               operation = "qbippAddObject";
            } else {
               this.requestData.setParam("id", idValue);
               operation = "qbippUpdateObject";
            }
         }
      } else {
         operation = "qbippAddObject";
         if (this.isOnline) {
            // autoinvoice comes from request parameters in batch mode and from query column
            // attributes otherwise; it defaults to false.
            this.isAutoPayment = StringUtils.parseBoolean(this.requestData.getParam("autoinvoice"), false);
         } else {
            this.isAutoPayment = StringUtils.parseBoolean(AttributeFormatter.getAttribute(this.connectionParams, "autoinvoice"), false);
         }

         // The generated Line XML becomes a LineAggregate column. The flag is then cleared so that
         // addRow goes back to collecting into rows.
         if (this.isAutoPayment) {
            String customerRef = this.isOnline ? this.requestData.getParam("customerref") : AttributeFormatter.getAttribute(this.connectionParams, "customerref");
            String lineAmounts = this.buildAutoPaymentLines(customerRef);
            if (lineAmounts.equals("")) {
               throw ErrorFactory.create(262146, ErrorCategory.HTTP, "No invoices with outstanding balance were found for customer {0}.", customerRef);
            }

            statement.getColumns().add(new ColumnPair("LineAggregate", new Literal(new Literal(LiteralType.STRING, lineAmounts))));
            this.isAutoPayment = false;
         }

         QuickBooksSqlBuilder builder = new QuickBooksSqlBuilder();
         builder.setMetadata(this.queryMetadata);
         builder.setLineDefs(this.loadColumnDefs(context, token));
         builder.setCountryCode(this.connection.getSetting("CountryCode"));
         builder.setErrorTarget(this.errorTarget);
         builder.setStatement(statement, this.requestData, context, this.isOnline);
         String selectList = this.buildSelectList(context, this, "*", token);
         this.requestData.setParam("includecolumns", selectList);
      }

      return operation;
   }

   /**
    * Spreads totalamt over the customer's invoices that have a positive balance, earliest due date
    * first, with one Line element per invoice used. While the query runs, isAutoPayment is true,
    * so addRow puts its rows into invoiceRows.
    */
   private String buildAutoPaymentLines(String customerRef) throws ReportException2 {
      int balanceIndex;
      if (this.isOnline) {
         this.invoiceRows.clear();
      }

      // A missing or unparsable totalamt becomes -1, which the check below rejects.
      double amount = this.isOnline ? StringUtils.parseDoubleOr(this.requestData.getParam("totalamt"), -1.0) : StringUtils.parseDoubleOr(AttributeFormatter.getAttribute(this.connectionParams, "totalamt"), -1.0);
      StringBuilder builder = new StringBuilder();
      String lineTemplate = "<Line><Amount>{0}</Amount><LinkedTxn><TxnId>{1}</TxnId><TxnType>Invoice</TxnType></LinkedTxn></Line>";
      if (StringUtils.isBlank(customerRef)) {
         throw ErrorFactory.create(393218, ErrorCategory.SQL, "A customer reference number is needed for automatic payments.");
      } else if (amount <= 0.0) {
         throw ErrorFactory.create(393220, ErrorCategory.SQL, "Invalid amount `{0}` supplied for automatic payments.", new Object[]{amount});
      } else {
         // single quotes in the reference are escaped so they cannot end the literal
         String queryText = StringUtils.format("SELECT Id,Balance FROM Invoice WHERE CustomerRef = '{0}' AND Balance > '0' OrderBy DueDate STARTPOSITION 1 MAXRESULTS 1000", new String[]{customerRef.replace("'", "\\'")});
         ResultRow queryRow = this.serviceContext.newRow();
         StringUtils.copyParams(this.requestData, queryRow, false);
         queryRow.setValue("entityname", "Invoice");
         queryRow.setValue("query", queryText);
         this.serviceContext.run(new QueryRequestHandler(), queryRow, this);
         if (this.invoiceRows.size() <= 0) {
            return builder.toString();
         } else {
            // Column positions are read from the first invoice row and used for every row.
            balanceIndex = this.invoiceRows.get(0).indexOf("balance");
            int idIndex = this.invoiceRows.get(0).indexOf("id");

            double applied;
            // Example: amount 150 with balances 100 and 80 applies 100 and then 50, leaving 0, so
            // the loop stops. An unparsable balance counts as 0 and yields a line with amount 0.
            for(int idx = 0; amount > 0.0 && idx < this.invoiceRows.size(); amount -= applied) {
               ResultRow invoiceRow = this.invoiceRows.get(idx);
               double balance = StringUtils.parseDoubleOr(invoiceRow.getValue(balanceIndex), 0.0);
               String invoiceId = invoiceRow.getValue(idIndex);
               applied = balance <= amount ? balance : amount;
               builder.append(StringUtils.format(lineTemplate, new String[]{StringUtils.formatDouble(applied), invoiceId}));
               ++idx;
            }

            return builder.toString();
         }
      }
   }

   /**
    * closing=false wraps xml in a BatchItemRequest with bId "bid" plus the index and operation
    * create; closing=true appends only the closing tag and ignores xml and index.
    */
   private void appendBatchItem(String xml, int index, boolean closing) {
      if (!closing) {
         this.batchXml.append("<BatchItemRequest bId=\"bid").append(StringUtils.intToString(index)).append("\" operation=\"create\">\n").append(xml).append("</BatchItemRequest>\n");
      }

      if (closing) {
         this.batchXml.append("</IntuitBatchRequest>");
      }

   }

   /**
    * The XML, the URL and a batch flag are passed through requestData to EntityPostRequest, which
    * FetchTask runs. batchXml is nulled here, so callers must recreate it before appending again.
    */
   private void sendBatch(String url, RequestContext context) throws ReportException2 {
      this.requestData.setParam("postDataBatch", this.batchXml.toString());
      this.requestData.setParam("batchUrl", url);
      this.requestData.setParam("isBatchOperation", "true");
      this.batchXml = null;
      (new FetchTask(context, new EntityPostRequest(), this.requestData, this)).execute();
   }

   @Override
   public String getBatchName() {
      return "";
   }

   @Override
   public void addRow(ResultRow row) throws ReportException2 {
      if (this.isOnline && !this.isAutoPayment) {
         // A row carrying BatchNumberOfLineItems opens a group when the counter is 0, and the rows
         // of that group share batchNumber − 1. Example: batchNumber 1 and count 3 give three rows
         // BatchNumber 1, and the next group gets 2.
         if (!StringUtils.isBlank(row.getValue("BatchNumberOfLineItems"))) {
            if (this.lineItemCount == 0) {
               this.lineItemCount = Integer.parseInt(row.getValue("BatchNumberOfLineItems"));
               ++this.batchNumber;
            }

            row.setValue("BatchNumber", StringUtils.intToString(this.batchNumber - 1));
            --this.lineItemCount;
         } else if (this.isUpdateMode) {
            if (!StringUtils.isBlank(row.getValue("line_detailtype")) && StringUtils.equalsIgnoreCase(row.getValue("line_detailtype"), "SubTotalLineDetail")) {
               this.hasSubTotal = true;
            }

            row.setValue("BatchNumber", StringUtils.intToString(this.insertCount));
            row.setValue("Success", "true");
            row.setValue("AffectedRows", "1");
         } else {
            // Each other row gets its own number through post-increment.
            row.setValue("BatchNumber", StringUtils.intToString(this.batchNumber++));
         }
      }

      // While an invoice lookup runs, rows feed buildAutoPaymentLines instead of the results.
      if (this.isAutoPayment) {
         this.invoiceRows.add(row);
      } else {
         this.rows.add(row);
      }

   }
}
