/*
 * Turns a parsed SELECT into a paged text query for the remote service, runs it, and
 * post-processes each returned row. execute builds clauses with QuickBooksSqlBuilder, fills
 * requestData with the query string and paging values, and runs the request through the
 * ReportExecutor, passing this object, whose processRow handles each row. The alias table,
 * aggregate columns, count fields, table name and line-item flags set up in execute are read by
 * processRow, so execute must build them before rows arrive. Paging goes to a TokenPageProvider
 * when one is present; otherwise further pages are fetched while a single marker row carries
 * nextpageoverride.
 */
package BelviLin;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class QuickBooksOnlineQuery extends ReportFetcherBase implements BatchAware, ColumnProvider {

  /**
   * Column names that ColumnResolver.resolveList finds for "count" in the query filter; every
   * writeItem call receives this list.
   */
  private List<String> countFields = new ArrayList<String>();

  /**
   * Maps a source key to an output column name; processRow adds the lowercased output name beside
   * the source key rather than replacing it.
   */
  private Hashtable<String, String> columnAliases = new Hashtable<String, String>();

  /**
   * Keyed by lowercased column name; each AggregateColumn starts without a position, which
   * processRow fills in from the first row whose map holds the key.
   */
  private Hashtable<String, AggregateColumn> aggregateColumns = new Hashtable<String, AggregateColumn>();

  /**
   * Scratch buffer shared across rows and aggregate columns; it is emptied with setLength(0) after
   * each multi-line aggregate, so text never carries into the next one.
   */
  private StringBuilder rowBuffer = new StringBuilder();

  /**
   * hideLineTotals and isLineItem are only set when the hidelinetotals setting is non-blank;
   * linkedTransactions stops the push-on-aggregate column from being appended to the select list.
   */
  private boolean hideLineTotals = false, isLineItem = false, linkedTransactions = false;

  /**
   * Index of line_detailtype in the row values, cached from the first row that maps it and reused
   * for every later row.
   */
  private int detailTypeIndex = -1;

  /**
   * Values saved from the latest GroupLineDetail row and copied into the detail rows that follow,
   * so a group's header row must reach processRow before its details.
   */
  private HashMap<String, String> groupLineValues;

  private String tableName = null;

  /**
   * When true, processRow writes only rows whose key starts with the entity prefix matching
   * tableName.
   */
  private boolean recurringTable = false;

  // enables/disables paged downloads
  private boolean pageFetchEnabled = true;

  // internal paging provider
  private PageProvider pageProvider;

  // internal continuation token
  private String nextPageToken;

  // true if the query should only contain 1 downloaded page
  private boolean singlePage = false;

  @Override
  public void execute(RequestContext requestContext) throws ReportException2 {
    init(requestContext);

    pageProvider = (PageProvider)requestContext.getAttribute("PageProvider");

    ParsedStatement query = (ParsedStatement)requestContext.getAttribute("query");
    // connPageSize decides singlePage below and replaces maxRows as the page size only when it
    // lies between 1 and maxRows.
    int connPageSize = connection.getSettingInt("PageSize", maxRows);

    // Checked before the statement type, so even an unsupported statement fails here first when
    // companyid is blank.
    if (StringUtils.isBlank(requestData.get("companyid"))) {
      throw ErrorFactory.create(327683, ErrorSource.DATA_SOURCE, "The CompanyID must be specified in order to communicate with QuickBooks Online.");
    }

    if (query.getType() == StatementType.SELECT) {
      tableName = query.getSelectNode().getTableName();

      // A match makes processRow filter rows by entity prefix; for tables outside this list every
      // row is written.
      if (StringUtils.equalsIgnoreCase(tableName, "RecurringInvoiceTransactions") || StringUtils.equalsIgnoreCase(tableName, "RecurringBillTransactions") || StringUtils.equalsIgnoreCase(tableName, "RecurringJournalEntryTransactions") || StringUtils.equalsIgnoreCase(tableName, "RecurringJournalEntryTransactionsLineItems") || StringUtils.equalsIgnoreCase(tableName, "RecurringInvoiceTransactionsLineItems") || StringUtils.equalsIgnoreCase(tableName, "RecurringEstimateTransactions") || StringUtils.equalsIgnoreCase(tableName, "RecurringEstimateTransactionsLineItems") || StringUtils.equalsIgnoreCase(tableName, "RecurringSalesReceiptTransactions") || StringUtils.equalsIgnoreCase(tableName, "RecurringSalesReceiptTransactionsLineItems") || StringUtils.equalsIgnoreCase(tableName, "RecurringCreditMemoTransactions") || StringUtils.equalsIgnoreCase(tableName, "RecurringCreditMemoTransactionsLineItems") || StringUtils.equalsIgnoreCase(tableName, "RecurringDepositTransactions") || StringUtils.equalsIgnoreCase(tableName, "RecurringDepositTransactionsLineItems") || StringUtils.equalsIgnoreCase(tableName, "RecurringPurchaseTransactions") || StringUtils.equalsIgnoreCase(tableName, "RecurringPurchaseTransactionsLineItems") || StringUtils.equalsIgnoreCase(tableName, "RecurringRefundReceiptTransactions") || StringUtils.equalsIgnoreCase(tableName, "RecurringRefundReceiptTransactionsLineItems") || StringUtils.equalsIgnoreCase(tableName, "RecurringTransferTransactions") || StringUtils.equalsIgnoreCase(tableName, "RecurringVendorCreditTransactions")) {
        recurringTable = true;
      }

      // The builder is given metadata, column definitions, country code and the select node before
      // any clause is read from it.
      QuickBooksSqlBuilder builder = new QuickBooksSqlBuilder();
      builder.setMetadata(this.queryMetadata);
      builder.setColumns(loadColumnDefs(requestContext, tableName));

      builder.setCountryCode(this.connection.getSetting("CountryCode"));
      builder.setSelectNode(query.getSelectNode());

      if ((query != null) && (query.getFilter() != null)) {
        countFields = ColumnResolver.resolveList("count", query.getFilter());
      }

      String selectColumns = builder.getSelectClause();
      String url = "";

      // set up a table for aliasing columns -- not used for all queries.
      for (ColumnInfo column : ColumnResolver.columnsOf(this.serviceContext, tableName)) {
        // Internal names map to the column's own name; attr columns below map a derived key
        // instead.
        if (!StringUtils.isBlank(column.getAttribute("other:internalname"))) {
          this.columnAliases.put(column.getAttribute("other:internalname"), column.getName());
        }

        String dataType = column.getAttribute("other:datasourcedatatype");
        if (!StringUtils.isBlank(dataType)) {
          if (dataType.equals("attr")) {
            // The last five characters are dropped: a column CustomerRef_Name gives the key
            // customerref@name, mapped to customerref_name.
            this.columnAliases.put(column.getName().toLowerCase().substring(0, column.getName().length() - 5) + "@name", column.getName().toLowerCase());
          }
          else if (dataType.equals("aggregate")) {
            // build the aggregation xpath for this particular table.
            ColumnResolver.configureAggregate(column, this.requestData, "other:aggregatexpath", "aggregatexpath#", "aggregatename#");

            // and go get the column's index during processrow.
            this.aggregateColumns.put(column.getName().toLowerCase(), new AggregateColumn(column.getName()));
          }
        }
      }

      // add the correct alias for id.
      if (!StringUtils.isBlank(this.requestData.get("linekey"))) {
        // With a line key, id is aliased to the entity name plus "id" (entity Invoice gives
        // invoiceid), and the line key to collectionIdName.
        this.columnAliases.put("id", this.requestData.get("entityname").toLowerCase() + "id");
        this.columnAliases.put(this.requestData.get("linekey").toLowerCase(), this.collectionIdName);
      }

      // url is only assigned inside this branch, so any other object type ends in the error below.
      if (this.objectType.equals("IPPTransaction") || this.objectType.equals("IPPEntity") || this.objectType.equals("IPPLineItem")) {
        if (!StringUtils.isBlank(this.connection.getSetting("hidelinetotals"))) {
          this.hideLineTotals = StringUtils.toBoolean(this.connection.getSetting("hidelinetotals"), false);

          if (this.objectType.equals("IPPLineItem")) {
            this.isLineItem = true;
          }
        }

        String orgalInc = (this.requestData.get("includecolumns") == null) ? requestContext.getParams().get("includecolumns") : this.requestData.get("includecolumns");

        // The placeholder is replaced by the builder's select clause, or for SELECT * by a table
        // wildcard such as [Invoices].*.
        if (StringUtils.equalsIgnoreCase(orgalInc, "[_query.SelectColumns]")) {
          if (StringUtils.equalsIgnoreCase(selectColumns, "*")) {
            orgalInc = "[" + tableName + "].*";
          }
          else {
            orgalInc = selectColumns;
          }
        }

        String includeColumns = buildSelectList(requestContext, this, orgalInc, tableName);
        this.requestData.set("includecolumns", includeColumns);

        // can we determine the selection columns quickly?
        String selectedColumns;
        // Otherwise every underscore becomes a dot, e.g. Line_Amount,Line_Description becomes
        // Line.Amount,Line.Description.
        if (selectColumns.equals("*") && (this.objectType.equals("IPPTransaction") || this.objectType.equals("IPPEntity"))) {
          selectedColumns = "*";
        }
        else if (selectColumns.equals("*") && (!StringUtils.isBlank(this.requestData.get("childtables")) || this.objectType.equals("IPPLineItem"))) {
          // remap to line
          selectedColumns = "*,Line.*";
        }
        else {
          selectedColumns = includeColumns.replace("_", ".");
        }

        this.requestData.set("selectcolumns", selectedColumns);
        url = "qbippGetObject";

        // A filter on id targets one object, so no paging is needed; the id goes to transactionid
        // or objectid depending on objectType.
        if (builder.getIdMap().containsKey("id")) {
          // no need to page a single row.
          this.singlePage = true;

          String singleId = (String)builder.getIdMap().get("id");

          if (this.objectType.equals("IPPTransaction")) {
            this.requestData.set("transactionid", singleId);
          }
          else if (this.objectType.equals("IPPEntity")) {
            this.requestData.set("objectid", singleId);
          }
        }
        else if (builder.getIdMap().containsKey((this.entityName + "Id").toLowerCase())) {
          // The parent key is the entity name plus Id in lowercase, e.g. entityName Invoice looks
          // up invoiceid; parenttype decides whether it becomes objectid or transactionid.
          String entityId = (String)builder.getIdMap().get((this.entityName + "Id").toLowerCase());

          if (this.requestData.get("parenttype").equals("IPPEntity")) {
            this.requestData.set("objectid", entityId);
          }
          else if (this.requestData.get("parenttype").equals("IPPTransaction")) {
            this.requestData.set("transactionid", entityId);
          }

          if (this.objectType.equals("IPPLineItem")) {
            String lineId = ColumnResolver.findValue(query.getFilter(), this.collectionIdName);
            if (!StringUtils.isBlank(lineId)) {
              this.requestData.set("Id", entityId + "|" + lineId);
            }
            else {
              this.requestData.set("Id", entityId);
            }
          }
        }
      }

      if (StringUtils.isBlank(url)) {
        throw ErrorFactory.create(0, ErrorSource.DATA_SOURCE, "The ObjectType must be IPPTransaction, IPPEntity, or IPPLineItem");
      }

      if (StringUtils.equalsIgnoreCase(tableName, "billlinkedtransactions") || StringUtils.equalsIgnoreCase(tableName, "purchaseorderlinkedtransactions")) {
        this.linkedTransactions = true;
      }

      // attempt to determine the total number of rows.
      int limit = 0;
      // limit stays 0 unless the builder reports a positive limit; e.g. LIMIT 50 with PageSize 100
      // fits in one page, so singlePage is set.
      if (builder.hasLimit() && (query.getSelectNode().getLimit() > 0)) {
        limit = query.getSelectNode().getLimit();

        // check if only one page of data will be downloaded as a result.
        if (connPageSize > 0) {
          if (limit <= connPageSize) {
            this.singlePage = true;
          }
        }
      }

      String whereClause = builder.getWhereClause();

      // handle the 'Active' criteria if ArchiveMode is turned on.
      if (connection.getSettingBoolean("ArchiveMode", false)) {
        // In ArchiveMode, when the filter gives no Active value on these tables, the whole where
        // clause is replaced by one matching both active and inactive rows.
        if (StringUtils.inArray(new String[] { "Accounts", "Customers", "items", "Employees", "Departments", "Class", "PaymentMethods", "Vendors" }, tableName)) {
          String active = ColumnResolver.findValue(query.getFilter(), "Active");
          if (StringUtils.isBlank(active)) {
            whereClause = "Active IN (true, false)";
          }
        }
      }

      // are we trying to return additional columns?
      String returnColumns = builder.getSelectClause();
      // A blank select clause or the AlwaysSelectAll setting falls through to SELECT *.
      if (!StringUtils.isBlank(returnColumns) && !connection.getSettingBoolean("AlwaysSelectAll", false)) {

        if (!StringUtils.isBlank(this.requestData.get("pushonaggregate"))) {
          // grab the name of the aggregate.
          String aggrName = this.requestData.get("pushonaggregate");

          // find the internal name of the aggregate.
          for (ColumnInfo column : ColumnResolver.columnsOf(this.serviceContext, tableName)) {
            // Only the first column whose name starts with the aggregate name and an underscore is
            // considered; the loop stops there whether or not its select name is appended.
            if (column.getName().startsWith(aggrName + "_")) {
              // grab the internal name of this column.
              String dataName = column.getAttribute("other:selectname");

              // The select name is appended only when these index checks do not find it as ,name,
              // or ,name. or at the start of the list, and the table is not a linked-transactions
              // table.
              if ((returnColumns.indexOf("," + dataName + ",") == -1) && (returnColumns.indexOf("," + dataName + ".") == -1) && (returnColumns.indexOf(dataName) != 0) && (returnColumns.indexOf("," + dataName) != (returnColumns.length() - 1)) && !this.linkedTransactions) {
                // add the data column to the select list so the aggregate's base properties are not missing
                returnColumns = returnColumns + "," + dataName;
              }

              break;
            }
          }
        }
      }
      else {
        returnColumns = "*";
      }

      String orderBy = builder.getOrderClause();

      int page = 1;
      int pageSize = maxRows;
      // paging is not used for COUNT(*) queries or for tables that don't support queries
      if (!StringUtils.equalsIgnoreCase(builder.getSelectClause(), "COUNT(*)") && StringUtils.toBoolean(queryMetadata.get("other:supportsQuery"), true)) {
        // origLimit keeps the requested LIMIT before the start position is added, and later caps
        // the page size.
        int origLimit = limit;

        // check for an offset - used for paging
        if (query.getSelectNode().getOffset() > 0) {
          // The offset is shifted by one, so OFFSET 20 becomes start position 21; page can fall
          // below 1 only if offset + 1 overflows.
          page = query.getSelectNode().getOffset() + 1;

          if (page < 1) {
            page = 1;
          }
        }

        if (limit > 0) {
          // The limit sent on counts from the start: LIMIT 10 OFFSET 20 gives page 21 and limit
          // 31.
          limit += page;
        }
        else {
          // reset
          limit = 0;
        }

        // A continuation token in the service context overrides the computed page: an
        // OffsetPageProvider reads it as a number, any other provider decodes it with
        // TokenPageProvider.parseToken.
        this.nextPageToken = this.serviceContext.getValue("rows@next");

        if (!StringUtils.isBlank(this.nextPageToken)) {
          if (this.pageProvider instanceof OffsetPageProvider) {
            page = StringUtils.toInt(this.nextPageToken);
          }
          else {
            int[] skipOver = new int[1];
            // determine the next page number based on the token.
            page = TokenPageProvider.parseToken(this.nextPageToken, skipOver);
          }
        }

        // use the connection's page size if it is within the maximum.
        if (connPageSize > 0 && connPageSize <= maxRows) {
          pageSize = connPageSize;
        }

        // check if we really need all of these records in a single batch.
        if ((pageSize > origLimit) && (origLimit > 0)) {
          // e.g. maxRows 1000, PageSize 500 and LIMIT 50 end with pageSize 50; with no LIMIT,
          // origLimit is 0 and the cap is skipped.
          pageSize = origLimit;
        }

        // CompanyInfo and Preferences are not paged
        if (!StringUtils.inArray(new String[] { "CompanyInfo", "Preferences" }, tableName, true) && !this.singlePage) {
          // applyPaging acts only for a TokenPageProvider with no continuation token; otherwise
          // page and size go out only in the query string.
          applyPaging(page, pageSize);
        }
      }

      // handle exchangerates table & asofdate criteria by adding a default value, if it doesn't already exist
      if (StringUtils.equalsIgnoreCase(tableName, "exchangerates") && !builder.hasAsOfDate()) {
        String startDate = DateHelper.getInstance().format("yyyy-MM-dd");

        // The default is stored as asofdate and also added to the where clause, joined with AND
        // when a clause already exists.
        requestData.set("asofdate", startDate);

        if (whereClause.length() != 0) {
          whereClause = whereClause + " AND ";
        }

        whereClause = whereClause + " AsOfDate = '" + startDate + "'";
      }

      String sql = buildQuery(returnColumns, whereClause, orderBy, page, pageSize);

      // move paging params to the request map
      this.requestData.set("query", sql);
      this.requestData.set("limit", Integer.toString(limit));
      this.requestData.set("chunksize", Integer.toString(pageSize));
      this.requestData.set("page", Integer.toString(page));
      this.requestData.set("tablename", tableName);

      // pageFetchEnabled is false once a TokenPageProvider has taken over paging, and then the
      // first request is not run here.
      if (pageFetchEnabled) {
        // run the query unless paging was handed to the page provider.
        ((ReportExecutor)requestContext).run(lock.resolve(url), this.requestData, this, requestContext.getOptions());
      }

      // check if we have paging info.
      while ((this.rows.size() == 1) && (!StringUtils.isBlank(rows.elementAt(0).getValue("nextpageoverride")))) {
        int nextPage = StringUtils.toIntOrDefault(this.rows.elementAt(0).getValue("nextpageoverride"), 0);
        if (nextPage == 0) {
          // no page specified.
          break;
        }

        applyPaging(nextPage, pageSize);

        // rebuild the sql.
        sql = buildQuery(returnColumns, whereClause, orderBy, nextPage, pageSize);

        this.requestData.set("query", sql);
        this.requestData.set("page", Integer.toString(nextPage));

        this.rows.clear();
        ((ReportExecutor)requestContext).run(lock.resolve(url), this.requestData, this);
      }

      if (!StringUtils.isBlank(this.lineKey)) {
        this.lineKey = this.lineKey.toLowerCase();
      }

      fetchAll(true);
    }
    else {
      throw ErrorFactory.create(327682, ErrorSource.DATA_SOURCE, "Attempted to execute an unsupported query: {0}", query.getSql());
    }
  }

  /**
   * Builds e.g. SELECT Id,Name FROM Customer WHERE Active = true STARTPOSITION 1 MAXRESULTS 100
   * for entityName Customer; WHERE and ORDERBY appear only when non-blank, while STARTPOSITION and
   * MAXRESULTS are always added.
   */
  private String buildQuery(String select, String where, String orderBy, int page, int pageSize) {
    String query = "SELECT " + select + " FROM " + entityName;

    if (!StringUtils.isBlank(where)) {
      query = query + " WHERE " + where;
    }

    if (!StringUtils.isBlank(orderBy)) {
      query = query + " ORDERBY " + orderBy;
    }

    query = query + " STARTPOSITION " + page;
    query = query + " MAXRESULTS " + pageSize;

    return query;
  }

  @Override
  public String getFilterClause() {
    return "";
  }

  @Override
  public void processRow(ResultRow resultRow) throws ReportException2 {
    // Marker rows are stored raw and not written, so the paging loop in execute can read their
    // nextpageoverride value.
    if (!StringUtils.isBlank(resultRow.get("nextpageoverride"))) {
      this.rows.add(resultRow);
      return;
    }

    // The map holds column positions, as the Integer casts below show, so an alias entry points at
    // the same value slot as its source key; e.g. customerref@name at 7 adds customerref_name at
    // 7.
    HashMap entityMap = resultRow.getMap();

    if (this.columnAliases.size() > 0) {

      // enumerate each key.
      Enumeration sourceEnumerator = this.columnAliases.keys();

      while (sourceEnumerator.hasMoreElements()) {
        String tmpKey = (String)sourceEnumerator.nextElement();

        if (entityMap.containsKey(tmpKey)) {
          entityMap.put(this.columnAliases.get(tmpKey).toLowerCase(), entityMap.get(tmpKey));
        }
      }
      resultRow.setMap(entityMap);
    }

    if (this.aggregateColumns.size() > 0) {
      // handle the aggregate functions which are returned in un-aggregated form.
      Vector tmpRow = resultRow.getValues();

      Enumeration aggregateEnumerator = this.aggregateColumns.keys();
      while (aggregateEnumerator.hasMoreElements()) {
        // grab the AggregateColumn object.
        String keyName = (String)aggregateEnumerator.nextElement();
        AggregateColumn aggColumn = this.aggregateColumns.get(keyName);

        // The position is cached on the first row that maps the key; later rows are read at that
        // position without consulting their map.
        if ((aggColumn.position == -1) && entityMap.containsKey(keyName)) {
          // populate the aggregate position.
          aggColumn.position = ((Integer)entityMap.get(keyName)).intValue();
        }

        if ((aggColumn.position != -1) && (tmpRow.size() > aggColumn.position)) {
          // grab the value at the aggregate's position.
          Object q = tmpRow.get(aggColumn.position);
          String result = null;

          if ((q instanceof String) && !StringUtils.isBlank((String)q)) {
            // build the aggregation!
            String line = (String)q;
            // Outer tags are stripped between the first > and the last <: with name Lines,
            // <Line><Amount>5</Amount></Line> becomes <Lines>, then <Row><Amount>5</Amount></Row>,
            // then </Lines>, joined by CRLF.
            result = "<" + aggColumn.name + ">\r\n" + "<Row>" + line.substring(line.indexOf(">") + 1, line.lastIndexOf("<")) + "</Row>\r\n" + "</" + aggColumn.name + ">";
          }
          else if (q instanceof Vector) {
            Vector lines = (Vector)q;

            // handle multi-row aggregates (e.g. lines)
            for (int iCnt = 0; iCnt < lines.size(); iCnt++) {
              String line = (String)lines.get(iCnt);

              if (!StringUtils.isBlank(line)) {
                // build each row.
                this.rowBuffer.append("<Row>" + line.substring(line.indexOf(">") + 1, line.lastIndexOf("<")) + "</Row>\r\n");
              }

              // When this holds, the offsets 6 and 13 used below are the lengths of <Name> and
              // <StringValue>, so only the text inside each tag is taken.
              if (includeCustomFields && supportsCustomFields && StringUtils.contains(line, "<Customfield>", true) && StringUtils.startsWith(line, "<Name>", true) && StringUtils.startsWith(line, "<StringValue>", true)) {
                // include the custom field.
                resultRow.setValue(line.substring(line.indexOf("<Name>") + 6, line.indexOf("</Name>")), line.substring(line.indexOf("<StringValue>") + 13, line.indexOf("</StringValue>")));
              }
            }

            // An aggregate whose lines are all blank gets no result, so the original value stays
            // in the row.
            if (this.rowBuffer.length() > 0) {
              result = "<" + aggColumn.name + ">\r\n" + this.rowBuffer.toString() + "</" + aggColumn.name + ">";
            }

            this.rowBuffer.setLength(0);
          }

          if (result != null) {
            // update the result.
            tmpRow.setElementAt(result, aggColumn.position);
          }
        }
      }
    }

    // handle GroupLines - a group line is split into a header row and its detail lines.
    ResultRow groupHeader = null;
    // Group handling applies only to line items whose row carries a group line id.
    boolean indent = isLineItem && !StringUtils.isBlank(resultRow.getValue("line_grouplinedetail_line_id"));

    if (indent) {
      // "fix" the group line values by replacing them with the header rows.
      String[] names = new String[] { "line_grouplinedetail_groupitemref", "line_grouplinedetail_groupitemref_name", "line_grouplinedetail_quantity" };

      // A GroupLineDetail row starts a group: its item and quantity values are saved and a header
      // row is built from it; later rows in the group get those values back.
      if (StringUtils.equalsIgnoreCase(resultRow.getValue("line_detailtype"), "GroupLineDetail")) {
        // store the values for this group line and add a new header row
        groupLineValues = new HashMap<String, String>();

        for (String name : names) {
          groupLineValues.put(name, resultRow.getValue(name));
        }

        groupHeader = buildLineGroup(resultRow, entityMap);
      }
      else {
        // restore the line values.
        for (String name : names) {
          resultRow.setValue(name, groupLineValues.get(name));
        }
      }

      // copy the group line detail values to keys without the group prefix.
      for (String key : resultRow.getKeys()) {
        // e.g. line_grouplinedetail_line_itemref@name is also stored as line_itemref_name, and the
        // original key stays in place.
        if (key.contains("line_grouplinedetail_line_")) {
          // translate the key.
          String keyValue = resultRow.getValue(key);

          String newKey = StringUtils.replace(StringUtils.replace(key, "line_grouplinedetail_", ""), "@", "_");
          resultRow.setValue(newKey, keyValue);
        }
      }

      if (groupHeader != null) {
        // The header takes the row's map only after the key copying, so it sees the translated
        // names.
        groupHeader.setMap(resultRow.getMap());
      }
    }

    if (isLineItem && (detailTypeIndex == -1) && entityMap.containsKey("line_detailtype")) {
      detailTypeIndex = ((Integer)entityMap.get("line_detailtype")).intValue();
    }

    // When line totals are hidden, SubTotalLineDetail line items are dropped together with any
    // header built for them.
    if (isLineItem && hideLineTotals && "SubTotalLineDetail".equals(resultRow.getValueAt(detailTypeIndex))) {
      // ignore this row
    }
    else {
      if (groupHeader != null) {
        // A group header is written immediately before the row it was built from.
        writeItem(true, groupHeader, this.countFields);
      }

      if (!this.recurringTable) {
        writeItem(true, resultRow, this.countFields);
      }
      else if (((StringUtils.equalsIgnoreCase(tableName, "RecurringInvoiceTransactions") || StringUtils.equalsIgnoreCase(tableName, "RecurringInvoiceTransactionsLineItems")) && StringUtils.startsWith(StringUtils.rowKey(resultRow), "Invoice_", true)) || (StringUtils.equalsIgnoreCase(tableName, "RecurringBillTransactions") && StringUtils.startsWith(StringUtils.rowKey(resultRow), "Bill_", true)) || ((StringUtils.equalsIgnoreCase(tableName, "RecurringCreditMemoTransactions") || StringUtils.equalsIgnoreCase(tableName, "RecurringCreditMemoTransactionsLineItems")) && StringUtils.startsWith(StringUtils.rowKey(resultRow), "CreditMemo_", true)) || ((StringUtils.equalsIgnoreCase(tableName, "RecurringSalesReceiptTransactions") || StringUtils.equalsIgnoreCase(tableName, "RecurringSalesReceiptTransactionsLineItems")) && StringUtils.startsWith(StringUtils.rowKey(resultRow), "SalesReceipt_", true)) || ((StringUtils.equalsIgnoreCase(tableName, "RecurringDepositTransactions") || StringUtils.equalsIgnoreCase(tableName, "RecurringDepositTransactionsLineItems")) && StringUtils.startsWith(StringUtils.rowKey(resultRow), "Deposit_", true)) || ((StringUtils.equalsIgnoreCase(tableName, "RecurringPurchaseTransactions") || StringUtils.equalsIgnoreCase(tableName, "RecurringPurchaseTransactionsLineItems")) && StringUtils.startsWith(StringUtils.rowKey(resultRow), "Purchase_", true)) || ((StringUtils.equalsIgnoreCase(tableName, "RecurringRefundReceiptTransactions") || StringUtils.equalsIgnoreCase(tableName, "RecurringRefundReceiptTransactionsLineItems")) && StringUtils.startsWith(StringUtils.rowKey(resultRow), "RefundReceipt_", true)) || ((StringUtils.equalsIgnoreCase(tableName, "RecurringVendorCreditTransactions") || StringUtils.equalsIgnoreCase(tableName, "RecurringVendorCreditTransactionsLineItems")) && StringUtils.startsWith(StringUtils.rowKey(resultRow), "VendorCredit_", true)) || (StringUtils.equalsIgnoreCase(tableName, "RecurringTransferTransactions") && StringUtils.startsWith(StringUtils.rowKey(resultRow), "Transfer_", true)) || ((StringUtils.equalsIgnoreCase(tableName, "RecurringJournalEntryTransactions") || StringUtils.equalsIgnoreCase(tableName, "RecurringJournalEntryTransactionsLineItems")) && StringUtils.startsWith(StringUtils.rowKey(resultRow), "JournalEntry_", true)) || ((StringUtils.equalsIgnoreCase(tableName, "RecurringEstimateTransactions") || StringUtils.equalsIgnoreCase(tableName, "RecurringEstimateTransactionsLineItems")) && StringUtils.startsWith(StringUtils.rowKey(resultRow), "Estimate_", true))) {
        // For recurring tables only rows whose key starts with the matching entity prefix are
        // written; e.g. RecurringBillTransactions keeps Bill_ rows and drops all others.
        writeItem(true, resultRow, this.countFields);
      }
    }
  }

  /**
   * The header is flagged as a line group, takes the source row's map, and gets fresh value
   * vectors from flattenRows, so it shares no vector with the source row.
   */
  private ResultRow buildLineGroup(ResultRow row, HashMap map) throws ReportException2 {
    ResultRow groupRow = serviceContext.createRow();

    groupRow.setLineGroup(true);
    groupRow.setMap(map);

    Vector newRow = flattenRows(row.getValues(), new Vector());
    groupRow.setValues(newRow);

    return groupRow;
  }

  /**
   * Acts only with no continuation token and a TokenPageProvider: page size, page and the
   * statement's LIMIT go to the provider, advance is called, and pageFetchEnabled is cleared so
   * execute skips its own first request; any other provider is left alone.
   */
  private void applyPaging(int page, int pageSize) throws ReportException2 {
    if (StringUtils.isBlank(nextPageToken)) {
      if (this.pageProvider instanceof TokenPageProvider) {
        TokenPageProvider provider = (TokenPageProvider)this.pageProvider;

        // Need to manually set the page size.
        provider.setPageSize(pageSize);
        provider.setPage(page);
        provider.setLimit(query.getSelectNode().getLimit());

        // reserve the next set of pages
        this.pageProvider.advance("foo");

        // disable internal paging
        this.pageFetchEnabled = false;
      }
    }
  }

  // copies the row into result, copying nested vectors recursively.
  private Vector flattenRows(Vector row, Vector result) {
    // Nesting is kept: [a,[b,c]] yields a new [a,[b,c]] whose inner vector is a fresh copy, while
    // a, b and c are the same objects.
    Iterator headerIterator = row.iterator();

    while (headerIterator.hasNext()) {
      Object tmpCol = headerIterator.next();

      if (tmpCol instanceof Vector) {
        // recurse
        result.add(flattenRows((Vector)tmpCol, new Vector()));
      }
      else {
        result.add(tmpCol);
      }
    }

    return result;
  }

}
