/*
 * Publishes table metadata as rows, one per table: execute returns early unless AttributeFormatter
 * accepts the context, then makes a fixed sequence of calls. Each call writes a shared column set
 * through putTableProperties, adds columns for its table kind and commits the row. There are three
 * kinds: plain tables (putAndFlushTable), parent tables listing child tables and line keys
 * (addTableWithChildren), and line-item tables naming a parent type and aggregate path
 * (addTableWithCollection). The rowWriter and catalog fields are assigned in execute and read by
 * every helper, so the helpers rely on execute having set them first.
 */
package BelviLin;

public class TableSchemaProvider extends ReportFetcherBase implements BatchAware {
	/**
	 * Row sink taken from the inherited serviceContext. Every helper puts its columns and then
	 * calls commitRow once, so one helper call yields one table row.
	 */
	private RequestContext rowWriter;
	/**
	 * Supplies the BaseCatalogName and BaseSchemaName values written for every table; taken from
	 * the inherited connection.
	 */
	private ApiConnection catalog;

	@Override
	public String getPrefix() {
		return "";
	}

	@Override
	public void execute(RequestContext context0) throws ReportException2 {
		// When the check fails, init is not called and no rows are written.
		if (!AttributeFormatter.isApplicable(context0)) {
			return;
		}

		// init runs first because the next two lines read the inherited serviceContext and
		// connection after it, so the helpers see whatever init left in them.
		init(context0);
		rowWriter = serviceContext;
		catalog = connection;

		// Rows are emitted in call order. Argument map for this call: aggregateColumns "",
		// includeColumns "[_query.SelectColumns]", supportGetDeleted "true", and the slash path
		// goes to customFieldsXpath. The three booleans make the table insertable, updateable and
		// deletable.
		putAndFlushTable("CompanyCurrency", "Create, update, delete, and query QuickBooks CompanyCurrency. Applicable only for those companies that enable multicurrency, a companycurrency object defines a currency that is active in the QuickBooks Online company. One or more companycurrency objects are active based on the company's multicurrency business requirements and correspond to the list displayed by the Currency Center in the QuickBooks Online UI.", //$NON-NLS-1$
				"CompanyCurrency", "IPPEntity", "", "[_query.SelectColumns]", "true", "/IntuitResponse/QueryResponse/CompanyCurrency", true, true, true); //$NON-NLS-1$
		// Line-item row, argument map: aggregateColumns, childTables and childLineKeys are "",
		// countSupportedServerSide "false", parentType "IPPTransaction", lineKey "Line_Id",
		// pushOnAggregate "Line" and collectionIdName "".
		addTableWithCollection("CreditMemoLineItems", "Create, update, delete, and query QuickBooks Credit Memo Line Items.", "CreditMemo", "IPPLineItem", "", "", //$NON-NLS-1$
				"", "[_query.SelectColumns]", "true", "false", "IPPTransaction", "Line_Id", "Line", "", "/IntuitResponse/QueryResponse/CreditMemo", true, true, true); //$NON-NLS-1$
		// Parent row, argument map: aggregateColumns "LineAggregate", childTables
		// "CreditMemoLineItems" and childLineKeys "Line_Id", matching the lineKey given just
		// above. minorVersion and availoff are both "".
		addTableWithChildren("CreditMemos", "Create, update, delete, and query QuickBooks Credit Memos.", "CreditMemo", "IPPTransaction", "LineAggregate", //$NON-NLS-1$
				"CreditMemoLineItems", "Line_Id", "[_query.SelectColumns]", "true", "", "", "/IntuitResponse/QueryResponse/CreditMemo", true, true, true); //$NON-NLS-1$
		// The two estimate line-item tables point at each other: each lists the other as
		// childTables, with the other's line key as childLineKeys. Here that is
		// EstimateLinkedTransactions with LinkedTxn_TxnId under LinkedTxnAggregate; the next call
		// uses EstimateLineItems with Line_Id under LineAggregate.
		addTableWithCollection("EstimateLineItems", "Create, update, delete, and query QuickBooks Estimate Line Items.", "Estimate", "IPPLineItem", "LinkedTxnAggregate", //$NON-NLS-1$
				"EstimateLinkedTransactions", "LinkedTxn_TxnId", "[_query.SelectColumns]", "true", "false", "IPPTransaction", "Line_Id", "Line", //$NON-NLS-1$
				"", "/IntuitResponse/QueryResponse/Estimate", true, true, true); //$NON-NLS-1$
		// collectionIdName is set ("LinkedTxnId") only on the linked-transaction tables; every
		// line table and recurring line table passes "".
		addTableWithCollection("EstimateLinkedTransactions", "Create, update, delete, and query QuickBooks Estimate Line Items.", "Estimate", "IPPLineItem", //$NON-NLS-1$
				"LineAggregate", "EstimateLineItems", "Line_Id", "[_query.SelectColumns]", "true", "false", "IPPTransaction", "LinkedTxn_TxnId", "LinkedTxn", //$NON-NLS-1$
						"LinkedTxnId", "/IntuitResponse/QueryResponse/Estimate", true, true, true); //$NON-NLS-1$
		// Here the three comma lists line up by position: LineAggregate goes with
		// EstimateLineItems and Line_Id, and LinkedTxnAggregate with EstimateLinkedTransactions
		// and LinkedTxn_TxnId.
		addTableWithChildren("Estimates", "Create, update, delete, and query QuickBooks Estimates.", "Estimate", "IPPTransaction", //$NON-NLS-1$
				"LineAggregate,LinkedTxnAggregate", "EstimateLineItems,EstimateLinkedTransactions", "Line_Id,LinkedTxn_TxnId", "[_query.SelectColumns]", //$NON-NLS-1$
				"true", "", "", "/IntuitResponse/QueryResponse/Estimate", true, true, true); //$NON-NLS-1$
		// Same mutual layout as the estimate pair, here for the two invoice child tables.
		addTableWithCollection("InvoiceLineItems", "Create, update, delete, and query QuickBooks Invoice Line Items.", "Invoice", "IPPLineItem", //$NON-NLS-1$
				"LinkedTxnAggregate", "InvoiceLinkedTransactions", "LinkedTxn_TxnId", "[_query.SelectColumns]", "true", "false", "IPPTransaction", "Line_Id", //$NON-NLS-1$
						"Line", "", "/IntuitResponse/QueryResponse/Invoice", true, true, true); //$NON-NLS-1$
		addTableWithCollection("InvoiceLinkedTransactions", "Create, update, delete, and query QuickBooks Invoice Line Items.", "Invoice", "IPPLineItem", //$NON-NLS-1$
				"LineAggregate", "InvoiceLineItems", "Line_Id", "[_query.SelectColumns]", "true", "false", "IPPTransaction", "LinkedTxn_TxnId", "LinkedTxn", //$NON-NLS-1$
						"LinkedTxnId", "/IntuitResponse/QueryResponse/Invoice", true, true, true); //$NON-NLS-1$
		addTableWithChildren("Invoices", "Create, update, delete, and query QuickBooks Invoices.", "Invoice", "IPPTransaction", //$NON-NLS-1$
				"LineAggregate,LinkedTxnAggregate", "InvoiceLineItems,InvoiceLinkedTransactions", "Line_Id,LinkedTxn_Id", "[_query.SelectColumns]", "true", //$NON-NLS-1$
						"", "", "/IntuitResponse/QueryResponse/Invoice", true, true, true); //$NON-NLS-1$
		// Parent row with no children: aggregateColumns, childTables, childLineKeys and
		// supportGetDeleted are all "". minorVersion is "3", the only call here that sets a minor
		// version.
		addTableWithChildren("JournalCode", "Create, update, delete, and query QuickBooks Journal Codes.", "JournalCode", "IPPEntity", "", "", "", "[_query.SelectColumns]", //$NON-NLS-1$
				"", "3", "", "/IntuitResponse/QueryResponse/JournalCode", true, true, true); //$NON-NLS-1$
		addTableWithCollection("PurchaseOrderLinkedTransactions", "Create, update, delete, and query QuickBooks Invoice Line Items.", "PurchaseOrder", "IPPLineItem", //$NON-NLS-1$
				"LineAggregate", "PurchaseOrderLineItems", "Line_Id", "[_query.SelectColumns]", "true", "false", "IPPTransaction", "LinkedTxn_TxnId", "LinkedTxn", //$NON-NLS-1$
						"LinkedTxnId", "/IntuitResponse/QueryResponse/PurchaseOrder", true, true, true); //$NON-NLS-1$
		addTableWithChildren("PurchaseOrders", "Create, update, delete, and query QuickBooks Purchase Orders.", "PurchaseOrder", "IPPTransaction", //$NON-NLS-1$
				"LineAggregate,LinkedTxnAggregate", "PurchaseOrderLineItems,PurchaseOrderLinkedTransactions", "Line_Id,LinkedTxn_Id", "[_query.SelectColumns]", //$NON-NLS-1$
				"true", "", "", "/IntuitResponse/QueryResponse/PurchaseOrder", true, true, true); //$NON-NLS-1$
		// Recurring tables use RecurringTransaction as entity and prefix aggregates and keys with
		// the wrapped type (Invoice_LineAggregate, Invoice_Line_Id). Their customFieldsXpath goes
		// one level deeper, to .../RecurringTransaction/Invoice. The final booleans make them
		// insertable but neither updateable nor deletable, and supportGetDeleted is "".
		addTableWithChildren("RecurringInvoiceTransactions", "Create and query QuickBooks Recurring Transaction for Invoice.", "RecurringTransaction", //$NON-NLS-1$
				"IPPTransaction", "Invoice_LineAggregate,Invoice_LinkedTxnAggregate", "RecurringInvoiceTransactionsLineItems,InvoiceLinkedTransactions", //$NON-NLS-1$
				"Invoice_Line_Id,LinkedTxn_Id", "[_query.SelectColumns]", "", "", "", "/IntuitResponse/QueryResponse/RecurringTransaction/Invoice", true, false, //$NON-NLS-1$
				false);
		// Recurring line-item rows push onto a nested path such as "Invoice/Line" instead of
		// "Line". They pass "" for both supportGetDeleted and countSupportedServerSide.
		addTableWithCollection("RecurringInvoiceTransactionsLineItems", "Create and query QuickBooks Recurring Transaction Line Items for Invoice.", //$NON-NLS-1$
				"RecurringTransaction", "IPPLineItem", "", "", "", "[_query.SelectColumns]", "", "", "IPPTransaction", "Invoice_Line_Id", "Invoice/Line", "", //$NON-NLS-1$
				"/IntuitResponse/QueryResponse/RecurringTransaction/Invoice", true, false, false);
		addTableWithChildren("RecurringEstimateTransactions", "Create and query QuickBooks Recurring Transaction for Estimates.", "RecurringTransaction", //$NON-NLS-1$
				"IPPTransaction", "Estimate_LineAggregate,Estimate_LinkedTxnAggregate", "RecurringEstimateTransactionsLineItems,EstimateLinkedTransactions", //$NON-NLS-1$
				"Estimate_LineId,LinkedTxnId", "[_query.SelectColumns]", "", "", "", "/IntuitResponse/QueryResponse/RecurringTransaction/Estimate", true, false, //$NON-NLS-1$
				false);
		addTableWithCollection("RecurringEstimateTransactionsLineItems", "Create and query QuickBooks Recurring Transaction Line Items for Estimate.", //$NON-NLS-1$
				"RecurringTransaction", "IPPLineItem", "", "", "", "[_query.SelectColumns]", "", "", "IPPTransaction", "Estimate_LineId", "Estimate/Line", "", //$NON-NLS-1$
				"/IntuitResponse/QueryResponse/RecurringTransaction/Estimate", true, false, false);
		addTableWithChildren("RecurringSalesReceiptTransactions", "Create and query QuickBooks Recurring Transaction for SalesReceipt.", //$NON-NLS-1$
				"RecurringTransaction", "IPPTransaction", "SalesReceipt_LineAggregate", "RecurringSalesReceiptTransactionsLineItems", //$NON-NLS-1$
				"SalesReceipt_Line_Id,TaxLine_Id", "[_query.SelectColumns]", "", "", "", "/IntuitResponse/QueryResponse/RecurringTransaction/SalesReceipt", true, //$NON-NLS-1$
				false, false);
		addTableWithCollection("RecurringSalesReceiptTransactionsLineItems", //$NON-NLS-1$
				"Create and query QuickBooks Recurring Transaction Line Items for SalesReceipt.", "RecurringTransaction", "IPPLineItem", "", "", "", //$NON-NLS-1$
				"[_query.SelectColumns]", "", "", "IPPTransaction", "SalesReceipt_LineId", "SalesReceipt/Line", "", //$NON-NLS-1$
				"/IntuitResponse/QueryResponse/RecurringTransaction/SalesReceipt", true, false, false);
		addTableWithChildren("RecurringCreditMemoTransactions", "Create and query QuickBooks Recurring Transactions for CreditMemo.", //$NON-NLS-1$
				"RecurringTransaction", "IPPTransaction", "CreditMemo_LineAggregate", "RecurringCreditMemoTransactionsLineItems", "CreditMemo_Line_Id", //$NON-NLS-1$
				"[_query.SelectColumns]", "", "", "", "/IntuitResponse/QueryResponse/RecurringTransaction/CreditMemo", true, false, false); //$NON-NLS-1$
		addTableWithCollection("RecurringCreditMemoTransactionsLineItems", //$NON-NLS-1$
				"Create and query QuickBooks Recurring Transactions Line Items for CreditMemo.", "RecurringTransaction", "IPPLineItem", "", "", "", //$NON-NLS-1$
				"[_query.SelectColumns]", "", "", "IPPTransaction", "CreditMemo_LineId", "CreditMemo/Line", "", //$NON-NLS-1$
				"/IntuitResponse/QueryResponse/RecurringTransaction/CreditMemo", true, false, false);
		addTableWithChildren("RecurringDepositTransactions", "Create and query QuickBooks Recurring Transactions for Deposits.", "RecurringTransaction", //$NON-NLS-1$
				"IPPTransaction", "Deposit_LineAggregate,Deposit_LinkedTxnAggregate", "RecurringDepositTransactionsLineItems", "Deposit_Line_Id,LinkedTxn_Id", //$NON-NLS-1$
				"[_query.SelectColumns]", "", "", "", "/IntuitResponse/QueryResponse/RecurringTransaction/Deposit", true, false, false);
		addTableWithCollection("RecurringDepositTransactionsLineItems", "Create and query QuickBooks Recurring Transactions Line Items for Deposits.", //$NON-NLS-1$
				"RecurringTransaction", "IPPLineItem", "", "", "", "[_query.SelectColumns]", "", "", "IPPTransaction", "Deposit_LineId", "Deposit/Line", "", //$NON-NLS-1$
				"/IntuitResponse/QueryResponse/RecurringTransaction/Deposit", true, false, false);
		addTableWithChildren("RecurringPurchaseTransactions", "Create and query QuickBooks Recurring Transaction for Purchases.", "RecurringTransaction", //$NON-NLS-1$
				"IPPTransaction", "Purchase_LineAggregate", "RecurringPurchaseTransactionsLineItems", "Purchase_Line_Id", "[_query.SelectColumns]", "", "", //$NON-NLS-1$
				"", "/IntuitResponse/QueryResponse/RecurringTransaction/Purchase", true, false, false);
		addTableWithCollection("RecurringPurchaseTransactionsLineItems", //$NON-NLS-1$
				"Create and query QuickBooks Recurring Transactions Line Items for Purchases.", "RecurringTransaction", "IPPLineItem", "", "", "", //$NON-NLS-1$
				"[_query.SelectColumns]", "", "", "IPPTransaction", "Purchase_LineId", "Purchase/Line", "", "/IntuitResponse/QueryResponse/RecurringTransaction/Purchase", //$NON-NLS-1$
				true, false, false);
		addTableWithChildren("RecurringRefundReceiptTransactions", "Create and query QuickBooks Recurring Transaction for RefundReceipt.", //$NON-NLS-1$
				"RecurringTransaction", "IPPTransaction", "RefundReceipt_LineAggregate", "RecurringRefundReceiptTransactionsLineItems", "RefundReceipt_Line_Id", //$NON-NLS-1$
				"[_query.SelectColumns]", "", "", "", "/IntuitResponse/QueryResponse/RecurringTransaction/RefundReceipt", true, false, false);
		addTableWithCollection("RecurringRefundReceiptTransactionsLineItems", //$NON-NLS-1$
				"Create and query QuickBooks Recurring Transactions Line Items for RefundReceipt.", "RecurringTransaction", "IPPLineItem", "", "", "", //$NON-NLS-1$
				"[_query.SelectColumns]", "", "", "IPPTransaction", "RefundReceipt_LineId", "RefundReceipt/Line", "", //$NON-NLS-1$
				"/IntuitResponse/QueryResponse/RecurringTransaction/RefundReceipt", true, false, false);
		// Transfers pass no aggregate, child tables or line keys, so those three columns are
		// written as empty strings.
		addTableWithChildren("RecurringTransferTransactions", "Create and query QuickBooks Recurring Transactions for Transfers.", "RecurringTransaction", //$NON-NLS-1$
				"IPPTransaction", "", "", "", "[_query.SelectColumns]", "", "", "", "/IntuitResponse/QueryResponse/RecurringTransaction/Transfer", true, false, //$NON-NLS-1$
				false);
		addTableWithChildren("RecurringVendorCreditTransactions", "Create and query QuickBooks Recurring Transactions for VendorCredits.", //$NON-NLS-1$
				"RecurringTransaction", "IPPTransaction", "VendorCredit_LineAggregate", "RecurringVendorCreditTransactionsLineItems", "VendorCredit_Line_Id", //$NON-NLS-1$
				"[_query.SelectColumns]", "", "", "", "/IntuitResponse/QueryResponse/RecurringTransaction/VendorCredit", true, false, false); //$NON-NLS-1$
		addTableWithCollection("RecurringVendorCreditTransactionsLineItems", //$NON-NLS-1$
				"Create and query QuickBooks Recurring Transactions Line Items for VendorCredit.", "RecurringTransaction", "IPPLineItem", "", "", "", //$NON-NLS-1$
				"[_query.SelectColumns]", "", "", "IPPTransaction", "VendorCredit_LineId", "VendorCredit/Line", "", //$NON-NLS-1$
				"/IntuitResponse/QueryResponse/RecurringTransaction/VendorCredit", true, false, false);
		addTableWithCollection("RefundReceiptLineItems", "Create, update, delete, and query QuickBooks RefundReceiptLineItems.", "RefundReceipt", "IPPLineItem", "", //$NON-NLS-1$
				"", "", "[_query.SelectColumns]", "true", "false", "IPPTransaction", "Line_Id", "Line", "", "/IntuitResponse/QueryResponse/RefundReceipt", true, //$NON-NLS-1$
				true, true);
		addTableWithChildren("RefundReceipts", "Create, update, delete, and query QuickBooks RefundReceipts.", "RefundReceipt", "IPPTransaction", "LineAggregate", //$NON-NLS-1$
				"RefundReceiptLineItems", "Line_Id", "[_query.SelectColumns]", "true", "", "", "/IntuitResponse/QueryResponse/RefundReceipt", true, true, true); //$NON-NLS-1$
		addTableWithCollection("SalesReceiptLineItems", "Create, update, delete, and query QuickBooks Sales Receipt Line Items.", "SalesReceipt", "IPPLineItem", //$NON-NLS-1$
				"", "", "", "[_query.SelectColumns]", "true", "false", "IPPTransaction", "Line_Id", "Line", "", "/IntuitResponse/QueryResponse/SalesReceipt", true, true, //$NON-NLS-1$
				true);
		addTableWithChildren("SalesReceipts", "Create, update, delete, and query QuickBooks Sales Receipts.", "SalesReceipt", "IPPTransaction", "LineAggregate", //$NON-NLS-1$
				"SalesReceiptLineItems", "Line_Id,TaxLine_Id", "[_query.SelectColumns]", "true", "", "", "/IntuitResponse/QueryResponse/SalesReceipt", true, true, //$NON-NLS-1$
				true);
		// Last row and the only one with all three booleans false, so the table is reported as not
		// insertable, updateable or deletable; it carries no child or line-item columns.
		putAndFlushTable("ExchangeRates", "Retrieves QuickBooks exchange rates.", "ExchangeRate", "IPPEntity", "", "[_query.SelectColumns]", "true", //$NON-NLS-1$
				"/IntuitResponse/QueryResponse/ExchangeRate", false, false, false); //$NON-NLS-1$
	}

	/**
	 * Writes the columns every row shares but never commits, so each caller calls commitRow itself
	 * after adding its kind-specific columns. TableType, other:supportscustomfield and
	 * IsStandardTable are fixed values, whatever the caller passes.
	 */
	private void putTableProperties(String tableName, String description, String entityName, String objectType, String aggregateColumns, String includeColumns,
			String supportGetDeleted, String customFieldsXpath, boolean insertable, boolean updateable, boolean deletable) throws ReportException2 {
		rowWriter.put("TableName", tableName); //$NON-NLS-1$
		rowWriter.put("TableType", "TABLE"); //$NON-NLS-1$
		rowWriter.put("Description", description); //$NON-NLS-1$
		rowWriter.put("BaseCatalogName", catalog.getCatalogName()); //$NON-NLS-1$
		rowWriter.put("BaseSchemaName", catalog.getSchemaName()); //$NON-NLS-1$
		rowWriter.put("other:entityname", entityName); //$NON-NLS-1$
		rowWriter.put("other:objecttype", objectType); //$NON-NLS-1$
		rowWriter.put("other:aggregatecolumns", aggregateColumns); //$NON-NLS-1$
		rowWriter.put("other:includecolumns", includeColumns); //$NON-NLS-1$
		rowWriter.put("other:supportgetdeleted", supportGetDeleted); //$NON-NLS-1$
		rowWriter.put("other:supportscustomfield", "true");
		rowWriter.put("other:customfieldxpath", customFieldsXpath);
		// Appending "" turns each boolean into the text "true" or "false", the same form the
		// string flags above already use.
		rowWriter.put("IsInsertable", insertable + ""); //$NON-NLS-1$
		rowWriter.put("IsUpdateable", updateable + ""); //$NON-NLS-1$
		rowWriter.put("IsDeletable", deletable + ""); //$NON-NLS-1$
		rowWriter.put("IsStandardTable", "true");
	}

	/**
	 * Plain table: only the shared columns, then the row is committed.
	 */
	private void putAndFlushTable(String tableName, String description, String entityName, String objectType, String aggregateColumns, String includeColumns,
			String supportGetDeleted, String customFieldsXpath, boolean insertable, boolean updateable, boolean deletable) throws ReportException2 {

		putTableProperties(tableName, description, entityName, objectType, aggregateColumns, includeColumns, supportGetDeleted, customFieldsXpath, insertable,
				updateable, deletable);

		rowWriter.commitRow();
	}

	/**
	 * Adds four parent-table columns after the shared ones. childTables and childLineKeys are
	 * comma-separated lists passed through unchanged, and an empty string is put as-is rather than
	 * skipped.
	 */
	private void addTableWithChildren(String tableName, String description, String entityName, String objectType, String aggregateColumns, String childTables,
			String childLineKeys, String includeColumns, String supportGetDeleted, String minorVersion, String availoff, String customFieldsXpath,
			boolean insertable, boolean updateable, boolean deletable) throws ReportException2 {

		putTableProperties(tableName, description, entityName, objectType, aggregateColumns, includeColumns, supportGetDeleted, customFieldsXpath, insertable,
				updateable, deletable);

		rowWriter.put("other:childtables", childTables); //$NON-NLS-1$
		rowWriter.put("other:childlinekeys", childLineKeys); //$NON-NLS-1$
		rowWriter.put("other:minorversion", minorVersion); //$NON-NLS-1$
		rowWriter.put("other:availableonline", availoff); //$NON-NLS-1$

		rowWriter.commitRow();
	}

	/**
	 * Adds seven line-item columns after the shared ones. In the calls above, pushOnAggregate is a
	 * slash path such as "Line" or "Estimate/Line", and lineKey equals the key the matching parent
	 * lists in childLineKeys (Line_Id for CreditMemoLineItems and CreditMemos).
	 */
	private void addTableWithCollection(String tableName, String description, String entityName, String objectType, String aggregateColumns, String childTables,
			String childLineKeys, String includeColumns, String supportGetDeleted, String countSupportedServerSide, String parentType, String lineKey,
			String pushOnAggregate, String collectionIdName, String customFieldsXpath, boolean insertable, boolean updateable, boolean deletable)
			throws ReportException2 {

		putTableProperties(tableName, description, entityName, objectType, aggregateColumns, includeColumns, supportGetDeleted, customFieldsXpath, insertable,
				updateable, deletable);

		rowWriter.put("other:childtables", childTables); //$NON-NLS-1$
		rowWriter.put("other:childlinekeys", childLineKeys); //$NON-NLS-1$
		// This key is written in mixed case, while every other "other:" key in this class is lower
		// case.
		rowWriter.put("other:CountSupportedServerside", countSupportedServerSide); //$NON-NLS-1$
		rowWriter.put("other:parenttype", parentType); //$NON-NLS-1$
		rowWriter.put("other:linekey", lineKey); //$NON-NLS-1$
		rowWriter.put("other:pushonaggregate", pushOnAggregate); //$NON-NLS-1$
		rowWriter.put("other:collectionidname", collectionIdName); //$NON-NLS-1$

		rowWriter.commitRow();
	}
}
