/*
 * Fetches a report from a remote REST reporting API and turns it into output rows or a column
 * schema on the request context. execute wraps fetchReport, which maps configuration properties to
 * query parameters, builds the report URL and sends one GET. A JSON response goes through
 * JsonReportParser with this object as listener: registerColumn fills columnsByName and
 * columnKeys, and captureCustomers pushes rows. An XML response is walked recursively by writeRows
 * for row data or by collectColumns for the schema. rowType, rowGroups, sectionDepth, inSummary
 * and groupsBalanced carry state across the recursive writeRows calls and from one row to the
 * next.
 */
package BelviLin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class QboReportConverter extends XmlRequestBuilder implements BatchAware, JsonReportListener {
	/**
	 * Set from the Indentation property; it indents first-column values by nesting depth in
	 * writeRows and is passed to the JSON parser through setIndentSubRows.
	 */
	private boolean indented;
	/**
	 * True only when reporttype equals CustomerBalancedetail, ignoring case; it turns on the
	 * ColumnLabel output in writeRows.
	 */
	private boolean isBalanceDetail;
	/**
	 * Last header label seen in balance-detail mode, repeated on the following first-column rows
	 * until the next header replaces it.
	 */
	private String columnLabel = null;
	/**
	 * Type attribute of the row being walked; each writeRows level clears it to "" after emitting
	 * it, so the enclosing level does not inherit it.
	 */
	private String rowType = null;
	/**
	 * Stack of group names from the outermost row down, joined with "|" into RowGroup.
	 */
	private ArrayList<String> rowGroups = new ArrayList<String>();
	/**
	 * Incremented on entering a section row and decremented after a summary; it is the size
	 * rowGroups is trimmed back to.
	 */
	private int sectionDepth = 0;
	private boolean inSummary = false;
	/**
	 * Cleared when a data row's group is not already on the stack, so that group is popped again
	 * once the row is written.
	 */
	private boolean groupsBalanced = true;
	/**
	 * Intermediate row that builds parallel columnname/columntype lists for the column-based
	 * schema.
	 */
	private ResultRow metadata;
	/**
	 * Keyed by StringUtils.toKey of the name, while columnKeys keeps registration order. A
	 * repeated key appears twice in the list but maps to the last column registered under it.
	 */
	private Hashtable<String, ReportColumn> columnsByName = new Hashtable<String, ReportColumn>();
	private ArrayList<String> columnKeys = new ArrayList<String>();
	/**
	 * Counts registered columns so each one gets the valueName columnvalue1, columnvalue2 and so
	 * on.
	 */
	private int columnCount = 0;

	/**
	 * If rows (rather than columns) are being pushed, the schema is static
	 */
	private boolean rowBased = true;

	private JsonReportParser jsonParser;

	/**
	 * Numbering for the fallback names column1, column2 given to columns with no usable name.
	 */
	private int unnamedColumns = 0;
	
	/**
	 * Column keys of the first row pushed in row mode, captured by captureCustomers.
	 */
	private HashMap customerNames = null;

	/**
	 * The context is stored as config first because fetchReport and the listener callbacks read
	 * it. The collector is finished in finally, so it is closed even when the request or parsing
	 * throws.
	 */
	@Override
	public void execute(RequestContext context) throws ReportException2
	{
		// Get some information through properties
		this.config = context;

		// Set local variables based properties
		isBalanceDetail = StringUtils.equalsIgnoreCase(this.config.getProperty("reporttype"), "CustomerBalancedetail");

		ResponseCollector rc = new ResponseCollector(context, context.getInputRow());
		try
		{
			fetchReport(rc);
		}
		finally
		{
			rc.finish();
		}
	}
	
	/**
	 * Authorizes, builds the parameters and URL, sends the request and dispatches on response
	 * format. rowBased, indented and the JSON parser are all set here before any callback or
	 * writeRows uses them.
	 */
	private void fetchReport(ResponseCollector rc) throws ReportException2
	{
		// Get authorization
		authorize(true);

		// Only non-empty properties are sent, each under its lower-case API parameter name and
		// passed through StringUtils.encode.
		Hashtable reqParams = new Hashtable();
		if (!StringUtils.isEmpty(config.getProperty("Account")))
			reqParams.put("account", StringUtils.encode(config.getProperty("Account")));
		if (!StringUtils.isEmpty(config.getProperty("AccountType")))
			reqParams.put("account_type", StringUtils.encode(config.getProperty("AccountType")));
		if (!StringUtils.isEmpty(config.getProperty("AccountingMethod")))
			reqParams.put("accounting_method", StringUtils.encode(config.getProperty("AccountingMethod")));
		if (!StringUtils.isEmpty(config.getProperty("AgingMethod")))
			reqParams.put("aging_method", StringUtils.encode(config.getProperty("AgingMethod")));
		if (!StringUtils.isEmpty(config.getProperty("AgingPeriod")))
			reqParams.put("aging_period", StringUtils.encode(config.getProperty("AgingPeriod")));
		if (!StringUtils.isEmpty(config.getProperty("APPaid")))
			reqParams.put("appaid", StringUtils.encode(config.getProperty("APPaid")));
		if (!StringUtils.isEmpty(config.getProperty("ARPaid")))
			reqParams.put("arpaid", StringUtils.encode(config.getProperty("ARPaid")));
		if (!StringUtils.isEmpty(config.getProperty("BothAmount")))
			reqParams.put("bothamount", StringUtils.encode(config.getProperty("BothAmount")));
		if (!StringUtils.isEmpty(config.getProperty("Class")))
			reqParams.put("class", StringUtils.encode(config.getProperty("Class")));
		if (!StringUtils.isEmpty(config.getProperty("Cleared")))
			reqParams.put("cleared", StringUtils.encode(config.getProperty("Cleared")));
		// Spaces are stripped from the column list before encoding, so "a, b" becomes "a,b".
		if (!StringUtils.isEmpty(config.getProperty("Columns")))
			reqParams.put("columns", StringUtils.encode(StringUtils.replace(config.getProperty("Columns"), " ", "")));
		if (!StringUtils.isEmpty(config.getProperty("CreateDateMacro")))
			reqParams.put("createdate_macro", StringUtils.encode(config.getProperty("CreateDateMacro")));
		if (!StringUtils.isEmpty(config.getProperty("Customer")))
			reqParams.put("customer", StringUtils.encode(config.getProperty("Customer")));
		if (!StringUtils.isEmpty(config.getProperty("DateMacro")))
			reqParams.put("date_macro", StringUtils.encode(config.getProperty("DateMacro")));
		if (!StringUtils.isEmpty(config.getProperty("Department")))
			reqParams.put("department", StringUtils.encode(config.getProperty("Department")));
		if (!StringUtils.isEmpty(config.getProperty("DocNum")))
			reqParams.put("docnum", StringUtils.encode(config.getProperty("DocNum")));
		if (!StringUtils.isEmpty(config.getProperty("DueDateMacro")))
			reqParams.put("duedate_macro", StringUtils.encode(config.getProperty("DueDateMacro")));
		if (!StringUtils.isEmpty(config.getProperty("Employee")))
			reqParams.put("employee", StringUtils.encode(config.getProperty("Employee")));
		if (!StringUtils.isEmpty(config.getProperty("EndCreateDate")))
			reqParams.put("end_createdate", StringUtils.encode(config.getProperty("EndCreateDate")));
		// EndDate, StartDate, SvcStartDate and SvcEndDate are parsed with DateHelper and
		// re-formatted as yyyy-MM-dd; the other date properties are sent as given.
		if (!StringUtils.isEmpty(config.getProperty("EndDate")))
			reqParams.put("end_date", StringUtils.encode(DateHelper.parse(config.getProperty("EndDate"), false, true).format("yyyy-MM-dd")));
		if (!StringUtils.isEmpty(config.getProperty("EndDueDate")))
			reqParams.put("end_duedate", StringUtils.encode(config.getProperty("EndDueDate")));
		if (!StringUtils.isEmpty(config.getProperty("EndModDate")))
			reqParams.put("end_moddate", StringUtils.encode(config.getProperty("EndModDate")));
		if (!StringUtils.isEmpty(config.getProperty("Item")))
			reqParams.put("item", StringUtils.encode(config.getProperty("Item")));
		if (!StringUtils.isEmpty(config.getProperty("Memo")))
			reqParams.put("memo", StringUtils.encode(config.getProperty("Memo")));
		if (!StringUtils.isEmpty(config.getProperty("ModDateMacro")))
			reqParams.put("moddate_macro", StringUtils.encode(config.getProperty("ModDateMacro")));
		if (!StringUtils.isEmpty(config.getProperty("NumPeriods")))
			reqParams.put("num_periods", StringUtils.encode(config.getProperty("NumPeriods")));
		if (!StringUtils.isEmpty(config.getProperty("PastDue")))
			reqParams.put("past_due", StringUtils.encode(config.getProperty("PastDue")));
		if (!StringUtils.isEmpty(config.getProperty("PaymentMethod")))
			reqParams.put("payment_method", StringUtils.encode(config.getProperty("PaymentMethod")));
		if (!StringUtils.isEmpty(config.getProperty("Printed")))
			reqParams.put("printed", StringUtils.encode(config.getProperty("Printed")));
		if (!StringUtils.isEmpty(config.getProperty("ReportDate")))
			reqParams.put("report_date", StringUtils.encode(config.getProperty("ReportDate")));
		if (!StringUtils.isEmpty(config.getProperty("ShipVia")))
			reqParams.put("shipvia", StringUtils.encode(config.getProperty("ShipVia")));
		if (!StringUtils.isEmpty(config.getProperty("SortBy")))
			reqParams.put("sort_by", StringUtils.encode(config.getProperty("SortBy")));
		if (!StringUtils.isEmpty(config.getProperty("SortOrder")))
			reqParams.put("sort_order", StringUtils.encode(config.getProperty("SortOrder")));
		if (!StringUtils.isEmpty(config.getProperty("SourceAccount")))
			reqParams.put("source_account", StringUtils.encode(config.getProperty("SourceAccount")));
		if (!StringUtils.isEmpty(config.getProperty("SourceAccountType")))
			reqParams.put("source_account_type", StringUtils.encode(config.getProperty("SourceAccountType")));
		if (!StringUtils.isEmpty(config.getProperty("StartCreateDate")))
			reqParams.put("start_createdate", StringUtils.encode(config.getProperty("StartCreateDate")));
		if (!StringUtils.isEmpty(config.getProperty("StartDate")))
			reqParams.put("start_date", StringUtils.encode(DateHelper.parse(config.getProperty("StartDate"), false, true).format("yyyy-MM-dd")));
		if (!StringUtils.isEmpty(config.getProperty("StartDueDate")))
			reqParams.put("start_duedate", StringUtils.encode(config.getProperty("StartDueDate")));
		if (!StringUtils.isEmpty(config.getProperty("StartModDate")))
			reqParams.put("start_moddate", StringUtils.encode(config.getProperty("StartModDate")));
		if (!StringUtils.isEmpty(config.getProperty("SummarizeColumnsBy")))
			reqParams.put("summarize_column_by", StringUtils.encode(config.getProperty("SummarizeColumnsBy")));
		if (!StringUtils.isEmpty(config.getProperty("Term")))
			reqParams.put("term", StringUtils.encode(config.getProperty("Term")));
		if (!StringUtils.isEmpty(config.getProperty("TransactionType")))
			reqParams.put("transaction_type", StringUtils.encode(config.getProperty("TransactionType")));
		if (!StringUtils.isEmpty(config.getProperty("Vendor")))
			reqParams.put("vendor", StringUtils.encode(config.getProperty("Vendor")));
		if (!StringUtils.isEmpty(config.getProperty("JournalCode")))
			reqParams.put("journal_code", StringUtils.encode(config.getProperty("JournalCode")));
		if (!StringUtils.isEmpty(config.getProperty("SvcStartDate")))
			reqParams.put("start_svcdate", StringUtils.encode(DateHelper.parse(config.getProperty("SvcStartDate"), false, true).format("yyyy-MM-dd")));
		if (!StringUtils.isEmpty(config.getProperty("SvcEndDate")))
			reqParams.put("end_svcdate", StringUtils.encode(DateHelper.parse(config.getProperty("SvcEndDate"), false, true).format("yyyy-MM-dd")));
		if (!StringUtils.isEmpty(config.getProperty("SvcDateMacro")))
			reqParams.put("svcdate_macro", StringUtils.encode(config.getProperty("SvcDateMacro")));
		if (!StringUtils.isEmpty(config.getProperty("TaxAgencyId")))
			reqParams.put("agency_id", StringUtils.encode(config.getProperty("TaxAgencyId")));
		if (!StringUtils.isEmpty(config.getProperty("IncludeUnrealizedGainOrLoss")))
			reqParams.put("adjusted_gain_loss", StringUtils.encode(config.getProperty("IncludeUnrealizedGainOrLoss")));

		// Determine base URL
		String baseURL;
		// CustomBaseURL replaces the default host, and a true usesandbox property then overrides
		// either one with the sandbox host.
		if (StringUtils.isEmpty(config.getProperty("CustomBaseURL")))
			baseURL = "https://quickbooks.api.intuit.com";
		else
			baseURL = config.getProperty("CustomBaseURL");

		// Support sandbox prod
		if (!StringUtils.isEmpty(config.getProperty("usesandbox")))
			if (StringUtils.toBoolean(config.getProperty("usesandbox"), false))
				baseURL = "https://sandbox-quickbooks.api.intuit.com";

		// Only FR survives, matched case-insensitively after uppercasing, and it is appended
		// directly to the report type, so reporttype Foo gives a path ending in /reports/FooFR.
		// The request also always carries minorversion, with a default when unset. A PushType of
		// "columns" in any case switches to column mode.
		String langCode = StringUtils.ifEmpty(config.getProperty("locale"), "").toUpperCase();
		if (!langCode.equals("FR"))
			langCode = "";

		// Build URL
		String url = baseURL + "/v3/company/" + StringUtils.encodePath(config.getProperty("realmid")) + "/reports/" + StringUtils.encodePath(config.getProperty("reporttype")) + langCode;

		// Minor version
		reqParams.put("minorversion", StringUtils.ifEmpty(config.getProperty("minorversion"), "75"));

		// Support push type
		if (!StringUtils.isEmpty(config.getProperty("PushType")))
			rowBased = !config.getProperty("PushType").toLowerCase().equals("columns");

		// Determine response type
		boolean useJSON = StringUtils.toBoolean(config.getProperty("usejson"), false);
		// usejson picks both the requested response type and the parser that handles the body
		// below.
		String responseType;
		if (useJSON)
			responseType = "application/json";
		else
			responseType = "application/xml";

		this.indented = StringUtils.toBoolean(config.getProperty("Indentation"), false);

		// Get data
		String data = sendRequest(rc, "GET", url, reqParams, config.getProperty("qbedition"), "", useToken, responseType);

		// Process based on request
		if(useJSON)
		{
			// tablecols, a comma-separated list, overrides the column names the JSON parser uses.
			String[] tableCols = null;
			if(!StringUtils.isEmpty(config.getProperty("tablecols")))
				tableCols = StringUtils.split(config.getProperty("tablecols"), ",");
				
			// Create metadata of column information
			metadata = ResultRowFactory.create();
			// Marked intermediate because it only carries schema metadata through to
			// writeResultTables.
			metadata.setIntermediate(true);
	
			// Create JSON Parser
			jsonParser = new JsonReportParser(config);
			
			// Setup parsing handlers
			jsonParser.setListener(this);
			// The paths address the JSON report's column definitions, titles and rows. This object
			// is the listener, so its JsonReportListener methods receive the parsed columns and
			// rows.
			jsonParser.setFormat("ldjson");
			jsonParser.setColumnPath("/json/Columns/Column");
			jsonParser.setTitlePath("/json/Columns/Column/ColTitle");
			jsonParser.setRowPath("/json/Rows/Row");
			jsonParser.setIdPath("*");
			jsonParser.setIndentSubRows(indented);
			if(tableCols != null)
				jsonParser.setColumnNames(tableCols);
			
			// Start parsing
			jsonParser.begin();
			jsonParser.parse(data);
			// Id columns are read before finish and used below to decide which columns get a
			// companion _Id column.
			String[] idColumns = jsonParser.getIdColumns();
			jsonParser.finish();
				
			// Determine if output schema is different in row-based or column-based
			if (!rowBased)
			{
				// Adds one schema entry per registered column in registration order. An integer
				// <name>_Id entry follows right after a column when the parser reported a matching
				// <key>_id column.
				for (String col : columnKeys)
				{
					ReportColumn column = columnsByName.get(col);
					String potentialClash = StringUtils.toColumnName(column.name);
					addColumnMetadata(potentialClash, column.type);
					if (StringUtils.contains(idColumns, StringUtils.toKey(potentialClash) + "_id", true)) {
						addColumnMetadata(potentialClash + "_Id", "integer");
					}
				}
				// The three row-description columns always come last in column mode.
				addColumnMetadata("RowType", "RowType");
				addColumnMetadata("RowGroup", "RowGroup");
				addColumnMetadata("RowId", "RowId");
			
				// Output intermediate tables
				writeResultTables(metadata.getColumnKeys(), metadata.getMasterTable());
			}
			else
			{
				// Use the customer column as the customer name when both are present
				if(customerNames != null)
					if(customerNames.containsKey("customer") && customerNames.containsKey("customername"))
						customerNames.put("customername", customerNames.get("customer"));
			}
		}
		else
		{
			// The XML body is parsed under a Report root; element 1 holds the column definitions
			// and element 2 the rows, so fewer than three elements means the report cannot be
			// used.
			QboXmlResponseParser parser = new QboXmlResponseParser(config);
			parser.parse("", "Report", data);
			
			if(parser.getElements() == null || parser.getElements().size() <= 2){
				throw new ValidationException("A problem was encountered while retrieving the report. Unable to retrieve column metadata.");
			}
			else if(rowBased){
				writeRows((ResultNode)parser.getElements().elementAt(2), config);
			}
			else{
				// Column mode only warns about a truncated date range here; row mode detects
				// truncation per cell in writeRows.
				if (StringUtils.containsText(data, "Please reduce the date range", true))
				{
					warnMoreData("Unable to display more data. Please reduce the date range.");
				}

				// Determine and output columns
				Vector columns = new Vector();
				// Each top-level column definition is flattened by collectColumns into leaf
				// columns.
				for(int i = 0; i < ((ResultNode)parser.getElements().elementAt(1)).children.size(); i++){
					collectColumns(((ResultNode)parser.getElements().elementAt(1)).children.elementAt(i), columns, "");
				}
				// Names and types are written in pairs in collection order, so the nth columnname#
				// goes with the nth columntype#.
				for(int i = 0; i < columns.size(); i++){
					config.setValue("columnname#", ((ReportColumn)columns.get(i)).name);
					config.setValue("columntype#", ((ReportColumn)columns.get(i)).type);
				}
				config.setValue("columnname#", "RowType");
				config.setValue("columntype#", "RowType");
				config.setValue("columnname#", "RowGroup");
				config.setValue("columntype#", "RowGroup");
				// RowId is left out of the schema for BalanceSheetDetail and TaxSummary reports.
				if(!StringUtils.contains(new String[]{"BalanceSheetDetail", "TaxSummary"}, config.getProperty("reporttype"), true)){
					config.setValue("columnname#", "RowId");
					config.setValue("columntype#", "RowId");
				}
				// Flushing publishes the schema built by the setValue calls above.
				config.flush();
			}
		}
	}
	
	/**
	 * Walks one XML node depth-first. It writes the node's ColData cells into the current context
	 * row and recurses into Row, Summary and other children. It flushes one output row only when
	 * this node itself had ColData values.
	 */
	private void writeRows(ResultNode node, RequestContext context) throws ReportException2{
		// Becomes true once any ColData value attribute is seen directly under this node, even an
		// empty one, and decides whether this level flushes.
		boolean contentRow = false; 
		// 1-based position of the ColData child within this node, used in the ColumnValueN and
		// ColumnIdN names.
		int col = 0;
		for(int i = 0; i < node.children.size(); i++){
			ResultNode snode = node.children.elementAt(i);
			if(snode.name.equals("ColData")){
				col++; 
				for(int j = 0; j < snode.attributes.size(); j++){
					if(snode.attributes.elementAt(j).name.equals("value")){
						if(!StringUtils.isEmpty(snode.attributes.elementAt(j).value)){
							// A truncation notice appears as the text of the first attribute;
							// warnMoreData logs it and may throw.
							if(j == 0 && StringUtils.containsText(snode.attributes.elementAt(j).value, "Unable to display more data", true)){
								warnMoreData(snode.attributes.elementAt(j).value);
							}
							StringBuilder outValue = new StringBuilder();
							String path = snode.columnName;
							
							// Only need to prefix when looking at first column
							if(indented && col == 1)
							{
								// Two spaces are added for each "Row_"-split part beyond the first
								// two, so top-level rows get no indent.
								String[] pathParts = StringUtils.split(path, "Row_");
								for(int p = 2; p < pathParts.length; p++)
								{
									outValue.append("  "); // Indent
								}
							}
							
							
							outValue.append(StringUtils.clean(snode.attributes.elementAt(j).value));
							
							// Add column label for customer balance detail only when looking at first column data.  
							if(StringUtils.equalsIgnoreCase(path,"Rows_Row_Header_ColData") && isBalanceDetail && col == 1)
								columnLabel = outValue.toString();
							
							// Write column value
							if(isBalanceDetail && col == 1){
								// Balance-detail first cells also carry the latest header label,
								// which is set only from a top-level header's first cell, so
								// detail rows stay tied to their heading.
								context.setValue("ColumnLabel", columnLabel);
								context.setValue("ColumnValue" + col, outValue.toString());
							}
							else{
								context.setValue("ColumnValue" + col, outValue.toString());
							}
						}
						if(contentRow == false)
							contentRow = true;
					}
					else if(snode.attributes.elementAt(j).name.equals("id")){
						// Without hasid, the cell id becomes the row's RowId, with later cells
						// overwriting earlier ones; with hasid, each cell keeps its own ColumnIdN.
						if(!StringUtils.toBoolean(config.getProperty("hasid"), false))
							context.setValue("RowId", snode.attributes.get(j).value);
						else
							context.setValue("ColumnId" + col, snode.attributes.get(j).value);
					}
				}
			}
			else if(snode.name.equals("Row")){
				for(int j = 0; j < snode.attributes.size(); j++){
					// Attribute order matters here: type must be read before group so that the
					// balance check below sees this row's type.
					if(snode.attributes.get(j) != null && StringUtils.equalsIgnoreCase(snode.attributes.get(j).name, "type"))
						rowType = snode.attributes.get(j).value;
					else if(snode.attributes.get(j) != null && StringUtils.equalsIgnoreCase(snode.attributes.get(j).name, "group")){
						String group = snode.attributes.get(j).value;
						
						// Determine if groups are balanced
						if(StringUtils.equalsIgnoreCase(rowType, "data")){
							// A data row whose group is not already on the stack marks the groups
							// unbalanced, so the group pushed below is popped after this row is
							// written.
							if(!rowGroups.contains(group))
								groupsBalanced = false;
						}
						
						// Determine nesting of groups based on path
						if(StringUtils.equalsIgnoreCase(snode.columnName, "Rows_Row")){
							// A top-level row (path Rows_Row) restarts the stack with just its own
							// group.
							rowGroups = new ArrayList<String>();
							rowGroups.add(group);
						}
						else{
							// A nested row pushes its group only when the stack depth differs from
							// its nesting, counted as underscore parts minus 2. For example,
							// "Rows_Row_Rows_Row" gives 2 and pushes nothing if two groups are
							// already held.
							if(rowGroups.size() != StringUtils.split(snode.columnName, "_").length - 2)
								rowGroups.add(group);
						}
					}
				}
				// Section depth is counted before recursing so that the matching summary can trim
				// the stack back to it.
				if(StringUtils.equalsIgnoreCase(rowType, "section"))
					sectionDepth++;
				writeRows(snode, context);
			}
			else if(snode.name.equals("Summary")){
				// Summary content is written with RowType Summary, and the flag triggers stack
				// trimming once this level finishes.
				inSummary = true;
				rowType = "Summary";
				writeRows(snode, context);
			}
			else{
				writeRows(snode, context);
			}
		}
	
		// Every level writes RowType and then clears rowType, so the enclosing level resumes with
		// "".
		context.setValue("RowType", rowType);
		rowType = "";
		
		// Write row group
		StringBuilder rowGroup = new StringBuilder();
		// Groups are joined with "|" and the trailing separator dropped, so [A, B] gives "A|B";
		// with an empty stack, RowGroup is not set.
		for(String group: rowGroups){
			rowGroup.append(group).append("|");
		}
		if(!StringUtils.isEmpty(rowGroup.toString()))
			context.setValue("RowGroup", rowGroup.substring(0, rowGroup.lastIndexOf("|")));
		
		// Trim the row groups after a summary or an unbalanced group
		if(inSummary){
			// Removes groups from the end until the stack size equals the reduced section depth,
			// never removing the first entry. For example, [A, B, C] with the depth going from 3
			// to 2 becomes [A, B].
			sectionDepth--;
			for(int i = rowGroups.size() - 1; i > 0; i--){
				if( rowGroups.size() == sectionDepth)
					break;
				rowGroups.remove(rowGroups.get(i));
			}
			inSummary = false;
		}
		else if(!groupsBalanced){
			// Undoes the push made for an unbalanced data row and resets the flag for the next
			// row.
			rowGroups.remove(rowGroups.get(rowGroups.size() - 1));
			groupsBalanced = true;
		}
		
		// Flushes one output row when this level wrote any cell; levels without ColData only set
		// RowType and RowGroup.
		if(isBalanceDetail && contentRow && StringUtils.equalsIgnoreCase(node.name, "header"))
			context.flush();
		else if(contentRow)
			context.flush();
	}

	/**
	 * Flattens one XML column definition. Titles along the nesting are joined with "_", a Columns
	 * child causes recursion into each nested Column, and only leaves are added. For example,
	 * titles Total and Amount give toColumnName("Total_Amount").
	 */
	private void collectColumns(ResultNode node, Vector<ReportColumn> columns, String name){
		ResultNode subColumns = null;
		String type = "";
		
		for(int i = 0; i < node.children.size(); i++){
			ResultNode snode = node.children.elementAt(i);
			if(snode.name.equals("Columns")){
				subColumns = snode;
			}
			else if(snode.name.equals("ColTitle") && !StringUtils.isEmpty(snode.value)){
				if(name.length() > 0)
					name += "_";
				name += StringUtils.clean(snode.value);
			}
			else if(snode.name.equals("ColType")){
				type = StringUtils.clean(snode.value);
			}
		}
		
		if(subColumns != null){
			for(int i = 0; i < subColumns.children.size(); i++){
				if(subColumns.children.elementAt(i).name.equals("Column")){
					collectColumns(subColumns.children.elementAt(i), columns, name);
				}
			}
		}
		else{
			ReportColumn column = new ReportColumn();
			column.type = type;
			// A leaf with no title anywhere above it is named by its raw type, which is not passed
			// through toColumnName.
			if(StringUtils.isEmpty(name))
				column.name = type;
			else
				column.name = StringUtils.toColumnName(name);
			columns.add(column);
		}
	}

	/**
	 * Used to provide a user-friendly name for the report, if needed.
	 * 
	 * @return The name of the report.
	 */
	@Override
	public String getReportName()
	{
		return null;
	}

	/**
	 * Used to set the column name and type for the column-based schema
	 * @throws ReportException2 
	 */
	private void addColumnMetadata(String name, String type) throws ReportException2
	{
		// Writing at the current count appends, so each call adds one name and one type at the
		// same position and the two lists stay aligned.
		metadata.setValue("columnname", StringUtils.toColumnName(name), metadata.getCount("columnname"));
		metadata.setValue("columntype", type, metadata.getCount("columntype"));
	}

	/**
	 * Used to write out intermediate tables to Job
	 * @throws ReportException2 
	 */
	private void writeResultTables(HashMap columnKeys, Vector masterTable) throws ReportException2
	{
		// Dump tables
		config.getTable().setIntermediate(true);
		// The metadata's key map and master table become the output table, which is flushed once
		// as an intermediate result.
		config.getTable().setColumnKeys(columnKeys);
		config.getTable().setMasterTable(masterTable);
		config.flush();
	}
	
	/**
	 * Logs the message as a warning on the current job when one is registered. It throws a
	 * ReportException2 with code "500" only when ThrowMoreDataError is true; by default processing
	 * continues.
	 */
	private void warnMoreData(String message) throws ReportException2
	{
		// Get Job
		Job job = JobRegistry.getJob(config); 

		if(job != null)
		{
			// Log message
			job.log(3, LogLevel.WARNING, "WARNING: " +message);
		}
		
		if(StringUtils.parseBoolean(config.getProperty("ThrowMoreDataError"), false))
			throw new ReportException2("500", message);
	}
	
	/**
	 * Evaluates column name and types for creating schema
	 */
	@Override
	public void registerColumn(RequestContext context) throws ReportException2
	{
		// Called for each parsed column. The name comes from the first usable source in this
		// order: columnname, a colkey metadata entry, a lone metadata value, a coltype other than
		// string, integer or decimal, or a generated columnN.
		ResultRow table = context.getTable();
		
		columnCount++;
		
		// Add column data
		ReportColumn column = new ReportColumn();
		column.name = table.getValue("columnname");
		
		if(StringUtils.isEmpty(column.name))
		{
			// Evaluate metadata path
			if(table.getCount("metadata.name") > 1)
			{
				// With several metadata entries, the value paired with the name colkey is used; if
				// none is colkey, the name stays empty.
				for(int j = 0; j < table.getCount("metadata.name"); j++)
				{
					if(StringUtils.equalsIgnoreCase(table.getValueAt("metadata.name", j), "colkey"))
					{
						column.name = table.getValueAt("metadata.value", j);
						break;
					}
				}
			}
			// Evaluate metadata path
			else if(!StringUtils.isEmpty(table.getValue("metadata.value")))
			{
				column.name = table.getValue("metadata.value");
			}
			else if(!StringUtils.contains(new String[] { "string", "integer", "decimal" }, table.getValue("coltype"), true))
			{
				column.name = table.getValue("coltype");
			}
			else
			{
				// For example, the first two unnamed decimal columns become column1 and column2.
				column.name = "column" + (++unnamedColumns);
			}
		}
		// A missing coltype defaults to string; title keeps the raw columnname, which may be
		// empty.
		column.type = StringUtils.ifEmpty(table.getValue("coltype"), "string");
		column.valueName = "columnvalue" + columnCount;
		column.title = table.getValue("columnname");
		
		columnsByName.put(StringUtils.toKey(column.name), column);
		columnKeys.add(StringUtils.toKey(column.name));
		
		// A column without an explicit name becomes the parser's default value name. This needs
		// jsonParser, which fetchReport creates before parsing starts.
		if(StringUtils.isEmpty(table.getValue("columnname")))
			jsonParser.setDefaultValue(column.name);
	}
	
	/**
	 * Captures the column map of the first row and pushes each row when rows are pushed
	 */
	@Override
	public void captureCustomers(RequestContext context) throws ReportException2
	{
		// In row mode, the first call keeps that row's column keys for the customer/customername
		// copy in fetchReport, and every call flushes the row. In column mode nothing is flushed
		// here, because writeResultTables flushes the accumulated table.
		if(rowBased)
		{
			if(customerNames == null)
				customerNames = context.getTable().getColumnKeys();
			context.flush();
		}
	}
}
