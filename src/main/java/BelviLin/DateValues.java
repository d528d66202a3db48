/*
 * Prepares and emits rows for a query against one entity. init copies the request's input row and
 * the entity's "other:" metadata into requestData and derives the batch size, entity name, object
 * type, line key and collection id column, so it has to run before the methods that read
 * queryMetadata, collectionIdName or serviceContext. buildSelectList and buildLineItemList turn
 * requested names into a comma-separated column list, parseRows folds cursor rows sharing a key
 * into one row with numbered line item columns, and registerColumns maps such a row back into
 * requestData. fetchAll passes each stored row to writeItem, which commits it to the context's
 * output row, and FetchTask runs one request through a TokenRefresher.
 */
package BelviLin;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class DateValues {
	  protected static Hashtable cache = new Hashtable();
	  protected static int maxRows = 1000;
	  
	  /**
	   * Highest line item index registerColumns has read from a column name suffix; it starts at 1
	   * and is only ever raised.
	   */
	  protected int maxItemIndex = 1;
	  protected static OperationFactory lock = new OperationFactory();
	  /**
	   * Rows that fetchAll writes out in order and that writeItem and prepareBatch hand to
	   * writeErrors.
	   */
	  protected Vector<ResultRow> rows = new Vector();
	  protected ApiConnection connection = null;
	  protected RequestContext serviceContext = null;
	  protected ResultRow requestData = null;
	  
	  protected String entityName = "";
	  protected String objectType = "";
	  protected String collectionIdName = "";
	  protected String lineKey = "";
	  protected ParsedStatement query;
	  protected MetadataResult queryMetadata = null;
	  protected ColumnInfo[] columns = null;
	  protected boolean includeCustomFields;
	  protected boolean supportsCustomFields;
	  /**
	   * Receives one column pair per column name in registerColumns, but only when legacyNaming is
	   * set.
	   */
	  protected ExpressionList<ResolvedExpression> outputSink;
	  protected boolean legacyNaming = false;
	  ErrorTarget errorTarget;
	  /**
	   * Requests per batch as set by init: a missing or zero batchsize and anything above 30
	   * become 30, so 0 or 45 give 30 while 12 stays 12.
	   */
	  protected int batchSize;
	  
	  protected static ColumnInfo[] loadColumns(RequestContext context, String entity) throws ReportException2
	  {
	    return AttributeFormatter.getColumns(context, entity);
	  }
	  
	  protected static ColumnList<ColumnInfo> loadColumnDefs(RequestContext context, String entity) throws ReportException2
	  {
	    return AttributeFormatter.getColumnList(context, entity);
	  }
	  
	  /**
	   * Parses the text with DateHelper and rewrites it as year-month-day; toIsoDateTime below
	   * adds the time and a zone name after a literal T.
	   */
	  protected static String toDateString(String date) throws ReportException2 {
	    return DateHelper.parse(date, false).format("yyyy-MM-dd");
	  }
	  
	  protected static String toIsoDateTime(String date) throws ReportException2 {
	    return 
	      DateHelper.parse(date, false).format("yyyy-MM-dd'T'HH:mm:sszzz");
	  }
	  

	  /**
	   * Fills serviceContext, requestData and connection and, for non-EXEC statements that name a
	   * table, queryMetadata, columns and the line settings that the other methods read.
	   */
	  protected void init(RequestContext context)
	    throws ReportException2
	  {
	    this.serviceContext = context;
	    this.requestData = context.createRow();
	    // Values are copied into a new row from context.createRow, so the metadata entries set
	    // below are written to this separate row.
	    StringUtils.copyValues(context.inputRow(), this.requestData, false);
	    this.connection = ((ApiConnection)context.getObject("connection"));
	    OAuthConfigurator.configure(this.requestData, this.connection);
	    
	    this.batchSize = StringUtils.toInt(this.connection.get("batchsize"), 0);
	    if ((this.batchSize == 0) || (this.batchSize > 30)) {
	      this.batchSize = 30;
	    }
	    
	    this.includeCustomFields = this.connection.getBoolean("IncludeCustomFields", false);
	    
	    this.query = ((ParsedStatement)context.getObject("query"));
	    // EXEC statements, a missing query and an empty table name skip metadata loading, leaving
	    // entityName, objectType, lineKey and collectionIdName empty.
	    if ((this.query != null) && (this.query.getType() != StatementType.EXEC)) {
	      String entity = this.query.getStatement().getTableName();
	      if (!StringUtils.isEmpty(entity)) {
	        this.queryMetadata = AttributeFormatter.getMetadata(context, entity, true);
	        this.columns = AttributeFormatter.getColumns(context, entity);
	        
	        // Every metadata key is copied with its "other:" prefix removed, so "other:linekey" is
	        // stored in requestData as "linekey".
	        for (int i = 0; i < this.queryMetadata.keys().length; i++) {
	          this.requestData.set(StringUtils.replace(this.queryMetadata.keys()[i], "other:", ""), this.queryMetadata
	            .get(this.queryMetadata.keys()[i]));
	        }
	        
	        this.entityName = (StringUtils.isEmpty(this.queryMetadata.get("other:entityname")) ? "" : this.queryMetadata.get("other:entityname"));
	        
	        // Read from requestData after the copy, so it reflects an "other:supportscustomfield"
	        // metadata entry when present and otherwise the input row's value.
	        this.supportsCustomFields = StringUtils.isTrue(this.requestData.get("supportscustomfield"), false);
	        
	        if (StringUtils.isEmpty(this.entityName)) {
	          throw ErrorFactory.create(0, ErrorCategory.DATA_SOURCE, "The EntityName must be specified.");
	        }
	        
	        this.objectType = this.queryMetadata.get("other:objecttype");
	        this.lineKey = this.queryMetadata.get("other:linekey");
	        // Without an "other:collectionidname" entry the collection id column defaults to
	        // "LineId"; either way the name is also stored in requestData.
	        if (!StringUtils.isEmpty(this.queryMetadata.get("other:collectionidname"))) {
	          this.collectionIdName = this.queryMetadata.get("other:collectionidname");
	        }
	        else {
	          this.collectionIdName = "LineId";
	        }
	        this.requestData.set("collectionidname", this.collectionIdName);
	        
	        // A LineItem object type requires a line key, which buildSelectList adds to the
	        // selection whenever the collection id column is requested.
	        if ((StringUtils.isEmpty(this.lineKey)) && (this.objectType.equals("LineItem"))) {
	          throw ErrorFactory.create(0, ErrorCategory.DATA_SOURCE, "LineKey must be specified if the ObjectType is LineItem.");
	        }
	      }
	    }
	  }

	  /**
	   * Walks the entity's columns in their defined order and keeps those whose lower-cased name
	   * appears in the comma-separated structName, or all of them when it contains "*", joining
	   * them with commas; queryMetadata must already be loaded by init.
	   */
	  protected String buildSelectList(RequestContext context, ColumnProvider nativeQuery, String structName, String entityName)
			    throws ReportException2
			  {
			    StringBuilder sb = new StringBuilder();
	    String cols = structName;
	    
	    String[] querycols = StringUtils.split(cols, ",");
	    Vector<String> v = new Vector();
	    for (int i = 0; i < querycols.length; i++) {
	      v.add(querycols[i].toLowerCase());
	    }
	    
	    for (ColumnInfo col : loadColumns(context, entityName)) {
	      String colName = "";
	      if ((v.contains(col.getName().toLowerCase())) || (v.contains("*"))) {
	        colName = col.getName();
	        // Only the last underscore splits the name, so "Ship_Addr_City" becomes
	        // "Ship_Addr.City".
	        if (col.getAttribute("other:datasourcedatatype").equals("attr")) {
	          // "parent_attr" becomes "parent.attr"
	          String parent = colName.substring(0, colName.lastIndexOf("_"));
	          String value = colName.substring(colName
	            .lastIndexOf("_") + 1, colName
	            .length());
	          colName = parent + "." + value;
	        }
	        else if (col.getName().equals(this.collectionIdName) && !v.contains(this.lineKey.toLowerCase())) {
	          v.add(this.lineKey.toLowerCase());
	        } else if (col.getName().equals(this.entityName + "Id")) {
	          if (!v.contains("id")) {
	            colName = "Id";
	          }
	        }
	      }
	      if (!colName.equals("")) {
	        if (sb.length() == 0) {
	          sb.append(colName);
	        } else {
	          sb.append("," + colName);
	        }
	      }
	    }
	    // The aggregate and child table lists pair up by position: the i-th aggregate column
	    // expands to the line item columns of the i-th child table. Only an occurrence preceded by
	    // a comma is found, so an aggregate column that comes first in the list keeps its name.
	    if (!StringUtils.isEmpty(this.queryMetadata.get("other:aggregatecolumns"))) {
	      String[] childCols = StringUtils.split(this.queryMetadata.get("other:aggregatecolumns"), ",");
	      String[] tableNames = StringUtils.split(this.queryMetadata.get("other:childtables"), ",");
	      
	      // replace each aggregate column with the line item columns of its child table
	      for (int i = 0; i < childCols.length; i++) {
	        int pos = sb.toString().indexOf("," + childCols[i]);
	        if (pos > -1) {
	          String value = "";
	          value = buildLineItemList(context, nativeQuery, tableNames[i]);
	          // Replaces the name in place, so "Id,Lines,Total" with Lines expanding to
	          // "Amount,Qty" becomes "Id,Amount,Qty,Total".
	          sb.delete(pos + 1, pos + 1 + childCols[i]
	            .length());
	          sb.insert(pos + 1, value);
	        }
	      }
	    }
	    return sb.toString();
	  }
	  

	  /**
	   * Lists, in column order and comma-separated, the columns whose "lineItemProperty" attribute
	   * is true; returns an empty string when none are flagged.
	   */
	  protected String buildLineItemList(RequestContext context, ColumnProvider nativeQuery, String entityName)
	    throws ReportException2
	  {
	    StringBuilder sb = new StringBuilder();
	    
	    for (ColumnInfo col : loadColumns(context, entityName)) {
	      boolean lineItemProp = StringUtils.isTrue(col.getAttribute("lineItemProperty"), false);
	      String colName = "";
	      
	      if (lineItemProp) {
	        colName = col.getName();
	      }
	      
	      if (!colName.equals("")) {
	        if (sb.length() == 0) {
	          sb.append(colName);
	        } else {
	          sb.append("," + colName);
	        }
	      }
	    }
	    return sb.toString();
	  }
	  

	  /**
	   * Looks up the statement's count functions once and passes that list to writeItem for every
	   * stored row in order; without a statement the list stays empty.
	   */
	  public void fetchAll(boolean expectNestedRows)
			    throws ReportException2
			  {
			    ParsedStatement parsedQuery = (ParsedStatement)this.serviceContext.getObject("query");
	    List<String> funcName = new ArrayList();
	    if ((parsedQuery != null) && (parsedQuery.getStatement() != null)) {
	      funcName = AttributeFormatter.findFunctions("count", parsedQuery.getStatement());
	    }
	    
	    for (int i = 0; i < this.rows.size(); i++) {
	      writeItem(expectNestedRows, (ResultRow)this.rows.get(i), funcName);
	    }
	  }

	  

	  public void writeItem(boolean expectNestedRows, ResultRow output, List<String> funcName)
			    throws ReportException2
			  {
	    // Unless nested rows are expected, the non-key columns of the query's entity are removed
	    // from the row's column index, leaving key columns and any names that are not among the
	    // entity's column definitions.
	    HashMap lineItemData = output.getColumnIndex();
	    if ((!expectNestedRows) && (lineItemData != null)) {
	      ColumnList<ColumnInfo> columnDefs = loadColumnDefs(this.serviceContext, this.queryMetadata.getName());
	      for (int i = 0; i < columnDefs.size(); i++) {
	        ColumnInfo column = columnDefs.get(i);
	        String colName = StringUtils.normalize(column.getName());
	        if ((!column.isKey()) && 
	          (lineItemData.containsKey(colName))) {
	          lineItemData.remove(colName);
	        }
	      }
	    }
	    
	    this.serviceContext.outputRow().setActive(true);
	    this.serviceContext.outputRow().setValues(output.getValues());
	    this.serviceContext.outputRow().setColumnIndex(lineItemData);
	    
	    // Values for the count functions are taken from the row's "count" entry and applied to the
	    // output row before it is committed.
	    AttributeFormatter.applyCounts(funcName, output.get("count"), this.serviceContext.outputRow());
	    this.serviceContext.commitRow();
	    
	    // The error status is rewritten over the whole rows list after each committed item, with
	    // ErrorStatusElement as the only column.
	    if (this.errorTarget != null) {
	      List target = new ArrayList();
	      target.add(new ColumnInfo("ErrorStatusElement", "ErrorStatusElement"));
	      AttributeFormatter.writeErrors((ColumnInfo[])target.toArray(new ColumnInfo[0]), this.errorTarget, this.rows);
	    }
	  }

	  

	  /**
	   * Clears the "inactiveids" and "categorytypeIds" state values when set, then hands
	   * writeErrors the columns BatchNumber, ErrorStatusElement and the entity's key columns, in
	   * that order.
	   */
	  void prepareBatch(RequestContext context, String entityName, String batchStateVarName)
			    throws ReportException2
			  {
			    List<Object> cols = null;
	    
	    if (AttributeFormatter.getStateValue(AttributeFormatter.getState(this.serviceContext), "inactiveids") != null) {
	      AttributeFormatter.setStateValue(AttributeFormatter.getState(this.serviceContext), "inactiveids", null);
	    }
	    
	    if (AttributeFormatter.getStateValue(AttributeFormatter.getState(this.serviceContext), "categorytypeIds") != null) {
	      AttributeFormatter.setStateValue(AttributeFormatter.getState(this.serviceContext), "categorytypeIds", null);
	    }
	    
	    ColumnList<ColumnInfo> batchColumns = AttributeFormatter.getColumnList(context, entityName);
	    cols = new ArrayList();
	    cols.add(new ColumnInfo("BatchNumber", "BatchNumber"));
	    
	    cols.add(new ColumnInfo("ErrorStatusElement", "ErrorStatusElement"));
	    
	    for (int i = 0; i < batchColumns.size(); i++) {
	      ColumnInfo batchCol = batchColumns.get(i);
	      if (batchCol.isKey()) {
	        cols.add(batchCol);
	      }
	    }
	    AttributeFormatter.writeErrors((ColumnInfo[])cols.toArray(new ColumnInfo[0]), this.errorTarget, this.rows);
	  }
	  

	  // Groups consecutive cursor rows with the same key into one row, numbering the line item columns.
	  protected ResultRow[] parseRows(RequestContext context, RowCursor input, String key, ColumnSet columns)
	    throws ReportException2
	  {
	    // A key that reappears later is not split into a second row: its saved row is copied and
	    // numbering resumes from its stored count. Keys A, A, B, A give A items #1 and #2 and
	    // store A's count as 3, then B item #1, then A's third item as #3.
	    int itemIndex = 0;
	    Hashtable<String, ResultRow> outputRows = new Hashtable();
	    String currentKey = "";
	    ResultRow output = context.createRow();
	    
	    while (input.next()) {
	      String id = input.getValue(input.indexOf(key));
	      
	      if (StringUtils.isEmpty(currentKey)) {
	        currentKey = id;
	      }
	      if (StringUtils.equalsIgnoreCase(id, currentKey)) {
	        itemIndex++;
	      } else {
	        // Stored as the next free index, which is read back if this key shows up again.
	        output.set("itemindexcount", StringUtils.intToString(itemIndex + 1));
	        outputRows.put(currentKey, output);
	        
	        output = context.createRow();
	        itemIndex = 1;
	        currentKey = id;
	        
	        if (outputRows.containsKey(id)) {
	          StringUtils.copyValues((ResultRow)outputRows.get(id), output, false);
	          itemIndex = StringUtils.toInt(output.get("itemindexcount"), 1);
	        }
	      }
	      
	      for (String name : input.getColumnNames()) {
	        int colIndex = input.indexOf(name);
	        // columnInfos is indexed by the cursor's column position, so it must follow the
	        // cursor's column order.
	        ColumnInfo col = columns.columnInfos[input.indexOf(name)];
	        
	        if (StringUtils.isTrue(col.getAttribute("other:lineItemProperty"), false)) {
	          // Line item properties get a numbered name per item, for instance "Amount#2" for the
	          // second item.
	          output.set(col.getName() + "#" + StringUtils.intToString(itemIndex), 
	            input.getValue(colIndex));
	        } else if (StringUtils.equalsIgnoreCase(col.getName(), this.collectionIdName)) {
	          // The collection id keeps one name and stores each item's value at position
	          // itemIndex - 1.
	          output.setAt(col.getName(), input.getValue(colIndex), itemIndex - 1);
	        }
	        else {
	          // Other columns hold one value per key, so a later row of the same key overwrites
	          // it.
	          output.set(col.getName(), input
	            .getValue(colIndex));
	        }
	      }
	    }
	    // The last group is saved after the loop; an empty cursor therefore still yields one empty
	    // row stored under the empty key.
	    outputRows.put(currentKey, output);
	    
	    // Rows come out in the Hashtable's enumeration order, not cursor order, with the helper
	    // itemindexcount entry removed.
	    ResultRow[] rowArray = new ResultRow[outputRows.size()];
	    int x = 0;
	    Enumeration e = outputRows.keys();
	    while (e.hasMoreElements()) {
	      rowArray[x] = ((ResultRow)outputRows.get(e.nextElement()));
	      
	      rowArray[x].remove("itemindexcount");
	      x++;
	    }
	    
	    return rowArray;
	  }
	  

	  /**
	   * Each name with several values is expanded to name#1, name#2 and so on; every non-empty
	   * value is stored in requestData under the lower-cased name, and its trailing number raises
	   * maxItemIndex.
	   */
	  protected void registerColumns(ResultRow item)
			    throws ReportException2
			  {
	    for (String name : item.names()) {
	      for (int j = 0; j < item.count(name); j++) {
	        String colName = name;
	        if (item.count(name) > 1) {
	          colName = name + "#" + StringUtils.intToString(j + 1);
	        }
	        
	        if (this.legacyNaming) {
	          this.outputSink.add(new ColumnPair(colName, colName));
	        }
	        
	        String value = item.get(colName);
	        if (!StringUtils.isEmpty(value)) {
	          String lookup = colName.toLowerCase();
	          
	          String[] temp = null;
	          try {
	            // the trailing number of the column name is the line item index
	            if (this.legacyNaming) {
	              temp = StringUtils.split(lookup, "#");
	            } else {
	              // Outside legacy naming the last "#" becomes "_", so "Amount#2" is stored as
	              // "amount_2".
	              int p = lookup.lastIndexOf("#");
	              
	              if (p != -1) {
	                lookup = lookup.substring(0, p) + "_" + lookup
	                  .substring(p + 1);
	              }
	              temp = StringUtils.split(lookup, "_");
	            }
	            // Splitting "amount_2" yields "2" and raises maxItemIndex to at least 2; a name
	            // without a numeric tail makes parseInt throw, which the empty catch ignores.
	            this.maxItemIndex = Math.max(this.maxItemIndex, 
	              Integer.parseInt(temp[(temp.length - 1)]));
	          } catch (Exception ex) {}
	          
	          this.requestData.set(lookup, value);
	        }
	      }
	    }
	  }
	

	  /**
	   * Returns the name of the first key column init loaded, or null when none is a key or no
	   * columns were loaded.
	   */
	  protected String findKeyColumn()
			    throws ReportException2
			  {
	    if (this.columns != null) {
	      for (ColumnInfo col : this.columns) {
	        if (col.isKey()) {
	          return col.getName();
	        }
	      }
	    }
	    return null;
	  }
	  
	  /**
	   * Carries one request for TokenRefresher: the constructor's filter argument is kept as
	   * source and its connection argument as filter, while the connection used for the token is
	   * read from the context's "connection" object.
	   */
	  public class FetchTask
				  implements FetchCallable
				{
				  private final RequestContext context;
				  private final BatchAware source;
				  private final ResultRow data;
				  private final ColumnProvider filter;
				  private final Connection2 connection;
				  
				  public FetchTask(RequestContext parent, BatchAware filter, ResultRow inputRow, ColumnProvider connection)
				    throws ReportException2
				  {
				      this.context = parent;
				      this.source = filter;
				      this.data = inputRow;
				      this.filter = connection;
				      
				      this.connection = ((Connection2)parent.getObject("connection"));
				    }

				  public void execute()
				    throws ReportException2
				  {
				    try
				    {
				      // TokenRefresher receives the connection together with this task; after run,
				      // the errors it collected are checked.
				      TokenRefresher tr = new TokenRefresher(this.connection, this);
				      tr.run();
				      
				      List errors = tr.getErrors();
				      if (errors.size() > 0) {
				        // Only the last collected error is thrown, and because it is thrown inside
				        // the try it also passes through ErrorUtils.wrap.
				        throw ((ReportException2)errors.get(errors.size() - 1));
				      }
				    } catch (Exception ex) {
				      throw ErrorUtils.wrap(ex);
				    }
				  }
				  
				  @Override
				  public void prepareRequest()
				    throws ReportException2
				  {
				      // The token is read from the connection at call time, so each request
				      // carries its current oauthaccesstoken value.
				      this.data.set("token", this.connection.get("oauthaccesstoken"));
				      
				      this.context.execute(this.source, this.data, this.filter);
				    }
				  
				  @Override
				  public List<ResultRow> getResults() throws Exception {
				    return null;
				  }
				}
	
}
