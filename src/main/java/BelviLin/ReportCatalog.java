/*
 * Builds a fixed catalog of report definitions plus a parameter-to-column name table, both filled
 * once by the static block during class initialization and only read afterwards. Each report is
 * stored under an upper-case key with its parameter names, a list of three-slot date-range
 * entries, a further string array, a compact name, a spaced title and, for most reports, a
 * custom-columns flag. getReportDefinition passes the requested type through
 * StringHelper.normalize before matching a key, whereas toColumnName matches its argument as given
 * against lower-case keys. A miss in either lookup throws a ReportException2 from ErrorFactory
 * tagged ErrorSource.DATA_SOURCE, with the rejected value in the message.
 */
package BelviLin;

import java.util.ArrayList;
import java.util.HashMap;

public class ReportCatalog {
	/**
	 * Five field names published in a fixed order for callers outside this class.
	 */
	public static final String[] REPORT_FIELD_NAMES = { "ReportName", "ReportDescription", "ReportType", "FileStream", "WriteToFile" };
	/**
	 * Keyed by each report's spaced title upper-cased with spaces removed, e.g. "Trial Balance"
	 * becomes TRIALBALANCE; a second put with an existing key would silently replace the earlier
	 * definition.
	 */
	private static final HashMap<String, ReportDefinition> REPORT_DEFINITIONS = new HashMap<>();
	/**
	 * Keys are parameter names lower-cased with nothing between words; toColumnName does no case
	 * folding, so "startdate" yields "start_date" while "StartDate" is not found and throws.
	 */
	private static final HashMap<String, String> COLUMN_NAME_MAP = new HashMap<>();
	
	static {
		// Static initializers run in textual order, so the two maps declared above exist before
		// these calls; moving this block above their declarations would make the first put throw a
		// NullPointerException. The thirty report keys written below are all distinct, so the
		// group order does not change the final catalog.
		registerAccountReports();
		registerAgingReports();
		registerFinancialReports();
		registerCustomerReports();
		registerSalesReports();
		registerVendorReports();
		registerInventoryReports();
		registerTransactionReports();
		registerTaxReports();
		// The column table is independent of the report definitions, so filling it last has no
		// effect on them; outside callers reach toColumnName only after this whole block has
		// finished.
		registerColumnNames();
	}
	
	/**
	 * Every range entry in this file is a three-slot array: a ...Macro name first, then a start
	 * name, then an end name, and each non-null name also appears in the same report's parameter
	 * list.
	 */
	private static void registerAccountReports() {
		// Account List
		ArrayList<String[]> accountListRanges = new ArrayList<>();
		// The account list carries three such entries, for the plain, modified and created date
		// names, so one definition can hold several independent ranges.
		accountListRanges.add(new String[]{"DateMacro", "StartDate", "EndDate"});
		accountListRanges.add(new String[]{"ModDateMacro", "StartModDate", "EndModDate"});
		accountListRanges.add(new String[]{"CreateDateMacro", "StartCreateDate", "EndCreateDate"});
		// Arguments in order: parameter names, range entries, a string array that here holds
		// StartDate and EndDate, the compact name, and the spaced title from which the catalog key
		// is formed.
		ReportDefinition accountList = new ReportDefinition(
			new String[]{ "AccountType", "AccountStatus", "SortBy", "SortOrder", "DateMacro", 
				"StartDate", "EndDate", "ModDateMacro", "StartModDate", "EndModDate", "CreateDateMacro", "StartCreateDate", "EndCreateDate" },
			accountListRanges, new String[]{ "StartDate", "EndDate" }, "AccountList", "Account List");
        // getReportDefinition finds this entry only when StringHelper.normalize turns the caller's
        // text into exactly ACCOUNTLIST. No setCustomColumns call is made here, so the definition
        // keeps whatever default ReportDefinition gives that flag.
        REPORT_DEFINITIONS.put("ACCOUNTLIST", accountList);
        
		// General Ledger Detail
		ArrayList<String[]> generalLedgerRanges = new ArrayList<>();
		generalLedgerRanges.add(new String[]{"DateMacro", "StartDate", "EndDate"});
		ReportDefinition generalLedger = new ReportDefinition(
			new String[]{ "Account", "AccountingMethod", "AccountType", "SourceAccountType", "Class", "Columns", 
				"CustomerId", "Locale", "Department", "SortBy", "SortOrder", "SourceAccount", 
				"Vendor", "DateMacro", "StartDate", "EndDate" },
			generalLedgerRanges, new String[]{ "StartDate", "EndDate" }, "GeneralLedger", "General Ledger Detail");
		// The flag is set on the object after construction; since the map holds this same
		// reference, the setting would be visible through getReportDefinition whether it is made
		// before or after the put.
		generalLedger.setCustomColumns(true);
        REPORT_DEFINITIONS.put("GENERALLEDGERDETAIL", generalLedger);
	}
	
	/**
	 * Aging reports pass a one-element array holding an empty string as the third argument instead
	 * of the StartDate/EndDate pair used by the ranged reports.
	 */
	private static void registerAgingReports() {
		// AP Aging Detail
		ArrayList<String[]> apAgingDetailRanges = new ArrayList<>();
		// A null first slot gives a due-date range with no macro name, so only StartDueDate and
		// EndDueDate name its bounds.
		apAgingDetailRanges.add(new String[]{null, "StartDueDate", "EndDueDate"});
		ReportDefinition apAgingDetail = new ReportDefinition(
			new String[]{ "AccountingMethod", "AgingPeriod", "Columns", 
				"NumPeriods", "PastDue", "ReportDate", "ShipVia", "Term", "Vendor", "StartDueDate", "EndDueDate" },
			apAgingDetailRanges, new String[]{ "" }, "AgedPayableDetail", "AP Aging Detail");
		apAgingDetail.setCustomColumns(true);
        REPORT_DEFINITIONS.put("APAGINGDETAIL", apAgingDetail);
        
		// AP Aging Summary
		ArrayList<String[]> apAgingSummaryRanges = new ArrayList<>();
		// The opposite shape: a macro name with null start and end slots. Together with the entry
		// above, nulls occur in every slot position, so code walking these arrays cannot assume
		// any slot is filled.
		apAgingSummaryRanges.add(new String[]{"DateMacro", null, null});
		ReportDefinition apAgingSummary = new ReportDefinition(
			new String[]{ "AgingMethod", "CustomerId", "Department", "ReportDate", "SummarizeColumnsBy", "Vendor", "NumPeriods", "DateMacro" },
			apAgingSummaryRanges, new String[]{ "" }, "AgedPayables", "AP Aging Summary");
        REPORT_DEFINITIONS.put("APAGINGSUMMARY", apAgingSummary);

		// AR Aging Detail
		ArrayList<String[]> arAgingDetailRanges = new ArrayList<>();
		arAgingDetailRanges.add(new String[]{null, "StartDueDate", "EndDueDate"});
		// Mirrors the AP detail list, with AgingMethod in place of AccountingMethod and CustomerId
		// in place of Vendor; the due-date entry is identical.
		ReportDefinition arAgingDetail = new ReportDefinition(
			new String[]{ "AgingMethod", "AgingPeriod", "Columns", 
				"CustomerId", "NumPeriods", "PastDue", "ReportDate", "ShipVia", "Term", "StartDueDate", "EndDueDate" },
			arAgingDetailRanges, new String[]{ "" }, "AgedReceivableDetail", "AR Aging Detail");
		arAgingDetail.setCustomColumns(true);
        REPORT_DEFINITIONS.put("ARAGINGDETAIL", arAgingDetail);
        
		// AR Aging Summary
		ArrayList<String[]> arAgingSummaryRanges = new ArrayList<>();
		arAgingSummaryRanges.add(new String[]{"DateMacro", null, null});
		ReportDefinition arAgingSummary = new ReportDefinition(
			new String[]{ "AgingMethod", "CustomerId", "Department", "ReportDate", "SummarizeColumnsBy", "NumPeriods", "DateMacro" },
			arAgingSummaryRanges, new String[]{ "" }, "AgedReceivables", "AR Aging Summary");
		// The flag is set here although Columns is not among this report's parameters, so the flag
		// and that parameter are independent of each other.
		arAgingSummary.setCustomColumns(true);
        REPORT_DEFINITIONS.put("ARAGINGSUMMARY", arAgingSummary);
	}
	
	/**
	 * All six financial reports use the same DateMacro/StartDate/EndDate entry and pass StartDate
	 * and EndDate as the third argument.
	 */
	private static void registerFinancialReports() {
		// Balance Sheet Detail
		ArrayList<String[]> balanceSheetDetailRanges = new ArrayList<>();
		balanceSheetDetailRanges.add(new String[]{"DateMacro", "StartDate", "EndDate"});
		ReportDefinition balanceSheetDetail = new ReportDefinition(
			new String[]{ "Class", "CustomerId", "Department", "SortBy", "SortOrder", "Vendor", "DateMacro", "StartDate", "EndDate" },
			balanceSheetDetailRanges, new String[]{ "StartDate", "EndDate" }, "BalanceSheetDetail", "Balance Sheet Detail");
		balanceSheetDetail.setCustomColumns(true);
        REPORT_DEFINITIONS.put("BALANCESHEETDETAIL", balanceSheetDetail);

		// Balance Sheet Summary
		ArrayList<String[]> balanceSheetSummaryRanges = new ArrayList<>();
		balanceSheetSummaryRanges.add(new String[]{"DateMacro", "StartDate", "EndDate"});
		// This parameter list matches the profit and loss summary below name for name; the two are
		// separate arrays, so editing one leaves the other unchanged.
		ReportDefinition balanceSheetSummary = new ReportDefinition(
			new String[]{ "AccountingMethod", "Class", "CustomerId", "Department", 
				"Item", "SummarizeColumnsBy", "Vendor", "IncludeUnrealizedGainOrLoss", "DateMacro", "StartDate", "EndDate" },
			balanceSheetSummaryRanges, new String[]{ "StartDate", "EndDate" }, "BalanceSheetSummary", "Balance Sheet Summary");
		balanceSheetSummary.setCustomColumns(true);
        REPORT_DEFINITIONS.put("BALANCESHEETSUMMARY", balanceSheetSummary);

		// Profit And Loss Detail
		ArrayList<String[]> profitAndLossDetailRanges = new ArrayList<>();
		profitAndLossDetailRanges.add(new String[]{"DateMacro", "StartDate", "EndDate"});
		// Seventeen names; this is the only report in the catalog that lists Employee, whose
		// column name maps to itself.
		ReportDefinition profitAndLossDetail = new ReportDefinition(
			new String[]{ "AccountType", "AccountingMethod", "Account", "SourceAccountType", "Class", "Columns", "CustomerId", "Department", 
				"Employee", "PaymentMethod", "SortBy", "SortOrder", "Vendor", "IncludeUnrealizedGainOrLoss", "DateMacro", "StartDate", "EndDate" },
			profitAndLossDetailRanges, new String[]{ "StartDate", "EndDate" }, "ProfitAndLossDetail", "Profit And Loss Detail");
		profitAndLossDetail.setCustomColumns(true);
        REPORT_DEFINITIONS.put("PROFITANDLOSSDETAIL", profitAndLossDetail);

		// Profit And Loss Summary
		ArrayList<String[]> profitAndLossSummaryRanges = new ArrayList<>();
		profitAndLossSummaryRanges.add(new String[]{"DateMacro", "StartDate", "EndDate"});
		ReportDefinition profitAndLossSummary = new ReportDefinition(
			new String[]{ "AccountingMethod", "Class", "CustomerId", "Department", 
				"Item", "SummarizeColumnsBy", "Vendor", "IncludeUnrealizedGainOrLoss", "DateMacro", "StartDate", "EndDate" },
			profitAndLossSummaryRanges, new String[]{ "StartDate", "EndDate" }, "ProfitAndLoss", "Profit And Loss Summary");
		profitAndLossSummary.setCustomColumns(true);
        REPORT_DEFINITIONS.put("PROFITANDLOSSSUMMARY", profitAndLossSummary);

		// Statement of Cashflow
		ArrayList<String[]> cashFlowRanges = new ArrayList<>();
		cashFlowRanges.add(new String[]{ "DateMacro", "StartDate", "EndDate" });
		ReportDefinition cashFlow = new ReportDefinition(
			new String[]{ "Class", "CustomerId", "Department", "Item", 
				"SummarizeColumnsBy", "Vendor", "DateMacro", "StartDate", "EndDate" },
			cashFlowRanges, new String[]{ "StartDate", "EndDate" }, "StatementofCashFlow", "Statementof Cash Flow");
		cashFlow.setCustomColumns(true);
        // The key follows the spaced title, not the compact name: "Statementof Cash Flow" loses
        // its spaces and is upper-cased to STATEMENTOFCASHFLOW.
        REPORT_DEFINITIONS.put("STATEMENTOFCASHFLOW", cashFlow);

		// Trial Balance
		ArrayList<String[]> trialBalanceRanges = new ArrayList<>();
		trialBalanceRanges.add(new String[]{ "DateMacro", "StartDate", "EndDate" });
		// Trial balance carries only six parameters and no custom-columns flag; Locale, also used
		// by the general ledger and the journal, maps to the column locale unchanged.
		ReportDefinition trialBalance = new ReportDefinition(
			new String[]{ "AccountingMethod", "SummarizeColumnsBy",  
				"Locale", "DateMacro", "StartDate", "EndDate" },
			trialBalanceRanges, new String[]{ "StartDate", "EndDate" }, "TrialBalance", "Trial Balance");
        REPORT_DEFINITIONS.put("TRIALBALANCE", trialBalance);
	}
	
	/**
	 * Customer reports show all three entry shapes: a null-macro due-date range, a macro-only
	 * range, and the full DateMacro/StartDate/EndDate range.
	 */
	private static void registerCustomerReports() {
		// Customer Balance Detail
		ArrayList<String[]> customerBalanceDetailRanges = new ArrayList<>();
		customerBalanceDetailRanges.add(new String[]{null, "StartDueDate", "EndDueDate"});
		ReportDefinition customerBalanceDetail = new ReportDefinition(
			new String[]{ "AgingMethod", "ARPaid", 
				"Columns", "CustomerId", "Department", "ReportDate", "ShipVia", "SortBy", "SortOrder", "Term", 
				"StartDueDate", "EndDueDate" },
			customerBalanceDetailRanges, new String[]{ "" }, "CustomerBalanceDetail", "Customer Balance Detail");
		customerBalanceDetail.setCustomColumns(true);
        REPORT_DEFINITIONS.put("CUSTOMERBALANCEDETAIL", customerBalanceDetail);

		// Customer Balance
		ArrayList<String[]> customerBalanceRanges = new ArrayList<>();
		customerBalanceRanges.add(new String[]{"DateMacro", null, null});
		ReportDefinition customerBalance = new ReportDefinition(
			new String[]{ "AccountingMethod", "ARPaid", "CustomerId", "Department", 
				"ReportDate", "SummarizeColumnsBy", "DateMacro" },
			customerBalanceRanges, new String[]{ "" }, "CustomerBalance", "Customer Balance");
        REPORT_DEFINITIONS.put("CUSTOMERBALANCE", customerBalance);

		// Customer Income
		ArrayList<String[]> customerIncomeRanges = new ArrayList<>();
		customerIncomeRanges.add(new String[]{"DateMacro", "StartDate", "EndDate"});
		ReportDefinition customerIncome = new ReportDefinition(
			new String[]{ "AccountingMethod", "Class", "CustomerId", "Department", 
				"SummarizeColumnsBy", "Term", "Vendor", "DateMacro", "StartDate", "EndDate" },
			customerIncomeRanges, new String[]{ "StartDate", "EndDate" }, "CustomerIncome", "Customer Income");
		customerIncome.setCustomColumns(true);
        REPORT_DEFINITIONS.put("CUSTOMERINCOME", customerIncome);
	}
	
	private static void registerSalesReports() {
		// Customer Sales
		ArrayList<String[]> customerSalesRanges = new ArrayList<>();
		customerSalesRanges.add(new String[]{"DateMacro", "StartDate", "EndDate"});
		// Customer sales and sales by class share this exact nine-name list; sales by department
		// has the same names with Department placed after SummarizeColumnsBy.
		ReportDefinition customerSales = new ReportDefinition(
			new String[]{ "AccountingMethod", "Class", "CustomerId", "Department", 
				"Item", "SummarizeColumnsBy", "DateMacro", "StartDate", "EndDate" },
			customerSalesRanges, new String[]{ "StartDate", "EndDate" }, "CustomerSales", "Customer Sales");
		customerSales.setCustomColumns(true);
        REPORT_DEFINITIONS.put("CUSTOMERSALES", customerSales);

		// Sales by Class
		ArrayList<String[]> classSalesRanges = new ArrayList<>();
		classSalesRanges.add(new String[]{"DateMacro", "StartDate", "EndDate"});
		ReportDefinition classSales = new ReportDefinition(
			new String[]{ "AccountingMethod", "Class", "CustomerId", "Department", 
				"Item", "SummarizeColumnsBy", "DateMacro", "StartDate", "EndDate" },
			classSalesRanges, new String[]{ "ProfitAndLoss" }, "ClassSales", "Sales By Class");
		classSales.setCustomColumns(true);
        REPORT_DEFINITIONS.put("SALESBYCLASS", classSales);

		// Sales by Department
		ArrayList<String[]> departmentSalesRanges = new ArrayList<>();
		departmentSalesRanges.add(new String[]{"DateMacro", "StartDate", "EndDate"});
		ReportDefinition departmentSales = new ReportDefinition(
			new String[]{ "AccountingMethod", "Class", "CustomerId", "Item", 
				"SummarizeColumnsBy", "Department", "DateMacro", "StartDate", "EndDate" },
			departmentSalesRanges, new String[]{ "StartDate", "EndDate" }, "DepartmentSales", "Sales By Department");
        REPORT_DEFINITIONS.put("SALESBYDEPARTMENT", departmentSales);

		// Sales by Product
		ArrayList<String[]> itemSalesRanges = new ArrayList<>();
		itemSalesRanges.add(new String[]{"DateMacro", "StartDate", "EndDate"});
		// Sales by product carries two entries, the full date range followed by a null-macro
		// due-date range, so readers of the range list must not assume one range per report.
		itemSalesRanges.add(new String[]{null, "StartDueDate", "EndDueDate"});
		ReportDefinition itemSales = new ReportDefinition(
			new String[]{ "AccountingMethod", "Class", "CustomerId", "Department", 
				"Item", "SummarizeColumnsBy", "DateMacro", "StartDate", "EndDate", "StartDueDate", "EndDueDate" },
			itemSalesRanges, new String[]{ "StartDate", "EndDate" }, "ItemSales", "Sales By Product");
        REPORT_DEFINITIONS.put("SALESBYPRODUCT", itemSales);
	}
	
	/**
	 * Of the three vendor reports, only the balance detail sets the custom-columns flag.
	 */
	private static void registerVendorReports() {
		// Vendor Expenses
		ArrayList<String[]> vendorExpensesRanges = new ArrayList<>();
		vendorExpensesRanges.add(new String[]{"DateMacro", "StartDate", "EndDate"});
		ReportDefinition vendorExpenses = new ReportDefinition(
			new String[]{ "AccountingMethod", "Class", "CustomerId", "Department", 
				"SummarizeColumnsBy", "Vendor", "DateMacro", "StartDate", "EndDate" },
			vendorExpensesRanges, new String[]{ "StartDate", "EndDate" }, "VendorExpenses", "Expenses By Vendor");
        REPORT_DEFINITIONS.put("EXPENSESBYVENDOR", vendorExpenses);

		// Vendor Balance Detail
		ArrayList<String[]> vendorBalanceDetailRanges = new ArrayList<>();
		// The due-date entry comes first and the macro-only DateMacro entry second; ArrayList
		// keeps insertion order, so the range list preserves that order.
		vendorBalanceDetailRanges.add(new String[]{"DueDateMacro", "StartDueDate", "EndDueDate"});
		vendorBalanceDetailRanges.add(new String[]{"DateMacro", null, null});
		ReportDefinition vendorBalanceDetail = new ReportDefinition(
			new String[]{ "AccountingMethod", "APPaid", 
				"Columns", "DateMacro", "Department", "ReportDate", "SortBy", "SortOrder", "Term", "Vendor", 
				"DueDateMacro", "StartDueDate", "EndDueDate" },
			vendorBalanceDetailRanges, new String[]{ "" }, "VendorBalanceDetail", "Vendor Balance Detail");
		vendorBalanceDetail.setCustomColumns(true);
        REPORT_DEFINITIONS.put("VENDORBALANCEDETAIL", vendorBalanceDetail);

		// Vendor Balance
		ArrayList<String[]> vendorBalanceRanges = new ArrayList<>();
		vendorBalanceRanges.add(new String[]{"DateMacro", null, null});
		ReportDefinition vendorBalance = new ReportDefinition(
			new String[]{ "AccountingMethod", "Department", 
				"ReportDate", "SummarizeColumnsBy", "Vendor", "DateMacro" },
			vendorBalanceRanges, new String[]{ "" }, "VendorBalance", "Vendor Balance");
        REPORT_DEFINITIONS.put("VENDORBALANCE", vendorBalance);
	}
	
	/**
	 * Both inventory reports set the custom-columns flag; the detail report uses two full ranges
	 * and the summary one macro-only range.
	 */
	private static void registerInventoryReports() {
		// Inventory Valuation Detail
		ArrayList<String[]> inventoryDetailRanges = new ArrayList<>();
		inventoryDetailRanges.add(new String[]{"DateMacro", "StartDate", "EndDate"});
		// A second full range uses the Svc-prefixed names, each of which has its own entry in the
		// column table.
		inventoryDetailRanges.add(new String[]{"SvcDateMacro", "SvcStartDate", "SvcEndDate"});
		ReportDefinition inventoryDetail = new ReportDefinition(
			new String[]{ "Columns", "GroupBy", "DateMacro", 
				"StartDate", "EndDate", "SvcDateMacro", "SvcStartDate", "SvcEndDate" },
			inventoryDetailRanges, new String[]{ "StartDate", "EndDate" }, "InventoryValuationDetail", "Inventory Valuation Detail");
		inventoryDetail.setCustomColumns(true);
        REPORT_DEFINITIONS.put("INVENTORYVALUATIONDETAIL", inventoryDetail);

		// Inventory Valuation Summary
		ArrayList<String[]> inventorySummaryRanges = new ArrayList<>();
		inventorySummaryRanges.add(new String[]{"DateMacro", null, null});
		ReportDefinition inventorySummary = new ReportDefinition(
			new String[]{ 
				"Item", "ReportDate", "SummarizeColumnsBy", "DateMacro" },
			inventorySummaryRanges, new String[]{ "" }, "InventoryValuationSummary", "Inventory Valuation Summary");
		inventorySummary.setCustomColumns(true);
        REPORT_DEFINITIONS.put("INVENTORYVALUATIONSUMMARY", inventorySummary);
	}
	
	/**
	 * Transaction reports: three list variants with four ranges each, then the splits list and the
	 * journal with one date range apiece.
	 */
	private static void registerTransactionReports() {
		// Transaction List
		ArrayList<String[]> transactionListRanges = new ArrayList<>();
		transactionListRanges.add(new String[]{"DateMacro", "StartDate", "EndDate"});
		transactionListRanges.add(new String[]{"CreateDateMacro", "StartCreateDate", "EndCreateDate"});
		transactionListRanges.add(new String[]{"DueDateMacro", "StartDueDate", "EndDueDate"});
		transactionListRanges.add(new String[]{"ModDateMacro", "StartModDate", "EndModDate"});
		// This 33-name list and its four range entries are repeated verbatim for the by-vendor and
		// by-customer variants as separate copies; a change to one has to be made in all three to
		// keep them aligned.
		ReportDefinition transactionList = new ReportDefinition(
			new String[]{ "AccountingMethod", "APPaid", "ARPaid", "BothAmount", 
				"Class", "Cleared", "Columns", "CustomerId", "Department", "DocNum", 
				"GroupBy", "Item", "Memo", "PaymentMethod", "Printed", "SortBy", "SortOrder", "SourceAccountType", 
				"Term", "TransactionType", "Vendor", "DateMacro", "StartDate", "EndDate", 
				"CreateDateMacro", "StartCreateDate", "EndCreateDate", "DueDateMacro", "StartDueDate", "EndDueDate", 
				"ModDateMacro", "StartModDate", "EndModDate" },
			transactionListRanges, new String[]{ "StartDate", "EndDate" }, "TransactionList", "Transaction List");
		transactionList.setCustomColumns(true);
        REPORT_DEFINITIONS.put("TRANSACTIONLIST", transactionList);

		// Transaction List by Vendor
		ArrayList<String[]> byVendorRanges = new ArrayList<>();
		byVendorRanges.add(new String[]{"DateMacro", "StartDate", "EndDate"});
		byVendorRanges.add(new String[]{"CreateDateMacro", "StartCreateDate", "EndCreateDate"});
		byVendorRanges.add(new String[]{"DueDateMacro", "StartDueDate", "EndDueDate"});
		byVendorRanges.add(new String[]{"ModDateMacro", "StartModDate", "EndModDate"});
		ReportDefinition byVendor = new ReportDefinition(
			new String[]{ "AccountingMethod", "APPaid", "ARPaid", "BothAmount", 
				"Class", "Cleared", "Columns", "CustomerId", "Department", "DocNum", 
				"GroupBy", "Item", "Memo", "PaymentMethod", "Printed", "SortBy", "SortOrder", "SourceAccountType", 
				"Term", "TransactionType", "Vendor", "DateMacro", "StartDate", "EndDate", 
				"CreateDateMacro", "StartCreateDate", "EndCreateDate", "DueDateMacro", "StartDueDate", "EndDueDate", 
				"ModDateMacro", "StartModDate", "EndModDate" },
			byVendorRanges, new String[]{ "StartDate", "EndDate" }, "TransactionListByVendor", "Transaction List By Vendor");
		byVendor.setCustomColumns(true);
        REPORT_DEFINITIONS.put("TRANSACTIONLISTBYVENDOR", byVendor);

		// Transaction List by Customer
		ArrayList<String[]> byCustomerRanges = new ArrayList<>();
		byCustomerRanges.add(new String[]{"DateMacro", "StartDate", "EndDate"});
		byCustomerRanges.add(new String[]{"CreateDateMacro", "StartCreateDate", "EndCreateDate"});
		byCustomerRanges.add(new String[]{"DueDateMacro", "StartDueDate", "EndDueDate"});
		byCustomerRanges.add(new String[]{"ModDateMacro", "StartModDate", "EndModDate"});
		ReportDefinition byCustomer = new ReportDefinition(
			new String[]{ "AccountingMethod", "APPaid", "ARPaid", "BothAmount", 
				"Class", "Cleared", "Columns", "CustomerId", "Department", "DocNum", 
				"GroupBy", "Item", "Memo", "PaymentMethod", "Printed", "SortBy", "SortOrder", "SourceAccountType", 
				"Term", "TransactionType", "Vendor", "DateMacro", "StartDate", "EndDate", 
				"CreateDateMacro", "StartCreateDate", "EndCreateDate", "DueDateMacro", "StartDueDate", "EndDueDate", 
				"ModDateMacro", "StartModDate", "EndModDate" },
			byCustomerRanges, new String[]{ "StartDate", "EndDate" }, "TransactionListByCustomer", "Transaction List By Customer");
		byCustomer.setCustomColumns(true);
        REPORT_DEFINITIONS.put("TRANSACTIONLISTBYCUSTOMER", byCustomer);

		// Transaction List with Splits
		ArrayList<String[]> withSplitsRanges = new ArrayList<>();
		withSplitsRanges.add(new String[]{"DateMacro", "StartDate", "EndDate"});
		// This list spells Transactiontype with a lower-case t in type; since toColumnName is
		// case-sensitive, both spellings reach the same column only after the caller lower-cases
		// them to transactiontype.
		ReportDefinition withSplits = new ReportDefinition(
			new String[]{ "Columns", "SourceAccountType", "SortBy", "SortOrder", "DocNum", 
				"PaymentMethod", "Transactiontype", "DateMacro", "StartDate", "EndDate" },
			withSplitsRanges, new String[]{ "StartDate", "EndDate" }, "TransactionListWithSplits", "Transaction List With Splits");
        REPORT_DEFINITIONS.put("TRANSACTIONLISTWITHSPLITS", withSplits);
		
		// Journal
		ArrayList<String[]> journalRanges = new ArrayList<>();
		journalRanges.add(new String[]{"DateMacro", "StartDate", "EndDate"});
		// The journal is the only report listing JournalCode, which toColumnName translates to
		// journal_code.
		ReportDefinition journal = new ReportDefinition(
			new String[]{ "Columns", "JournalCode", "SortBy", "SortOrder", "Locale", "DateMacro", "StartDate", "EndDate" },
			journalRanges, new String[]{ "StartDate", "EndDate" }, "JournalReport", "Journal");
		journal.setCustomColumns(true);
        REPORT_DEFINITIONS.put("JOURNAL", journal);
	}
	
	/**
	 * The tax summary has a single full date range and five parameters, led by TaxAgencyId.
	 */
	private static void registerTaxReports() {
		// Tax Summary
		ArrayList<String[]> taxSummaryRanges = new ArrayList<>();
		taxSummaryRanges.add(new String[]{"DateMacro", "StartDate", "EndDate"});
		ReportDefinition taxSummary = new ReportDefinition(
			new String[]{ "TaxAgencyId", "AccountingMethod", "DateMacro", "StartDate", "EndDate" },
			taxSummaryRanges, new String[]{ "StartDate", "EndDate" }, "TaxSummary", "Tax Summary");
		taxSummary.setCustomColumns(true);
        REPORT_DEFINITIONS.put("TAXSUMMARY", taxSummary);
	}
	
	/**
	 * Values are the column names toColumnName hands back. Most insert underscores at word breaks,
	 * e.g. sortby to sort_by, but several follow no mechanical rule, so new names must be added
	 * here rather than derived.
	 */
	private static void registerColumnNames() {
		COLUMN_NAME_MAP.put("account", "account");
		COLUMN_NAME_MAP.put("accounttype", "account_type");
		COLUMN_NAME_MAP.put("accountingmethod", "accounting_method");
		COLUMN_NAME_MAP.put("agingmethod", "aging_method");
		COLUMN_NAME_MAP.put("agingperiod", "aging_period");
		COLUMN_NAME_MAP.put("arpaid", "arpaid");
		COLUMN_NAME_MAP.put("appaid", "appaid");
		COLUMN_NAME_MAP.put("bothamount", "bothamount");
		COLUMN_NAME_MAP.put("class", "class");
		COLUMN_NAME_MAP.put("cleared", "cleared");
		COLUMN_NAME_MAP.put("columns", "columns");
		COLUMN_NAME_MAP.put("createdatemacro", "createdate_macro");
		// customerid drops the id and yields customer.
		COLUMN_NAME_MAP.put("customerid", "customer");
		COLUMN_NAME_MAP.put("datemacro", "date_macro");
		COLUMN_NAME_MAP.put("department", "department");
		COLUMN_NAME_MAP.put("docnum", "docnum");
		COLUMN_NAME_MAP.put("duedatemacro", "duedate_macro");
		COLUMN_NAME_MAP.put("employee", "employee");
		COLUMN_NAME_MAP.put("endcreatedate", "end_createdate");
		COLUMN_NAME_MAP.put("enddate", "end_date");
		COLUMN_NAME_MAP.put("endduedate", "end_duedate");
		COLUMN_NAME_MAP.put("endduedate", "end_duedate");
		COLUMN_NAME_MAP.put("endmoddate", "end_moddate");
		COLUMN_NAME_MAP.put("groupby", "group_by");
		COLUMN_NAME_MAP.put("item", "item");
		COLUMN_NAME_MAP.put("memo", "memo");
		COLUMN_NAME_MAP.put("moddatemacro", "moddate_macro");
		COLUMN_NAME_MAP.put("numperiods", "num_periods");
		COLUMN_NAME_MAP.put("pastdue", "past_due");
		COLUMN_NAME_MAP.put("paymentmethod", "payment_method");
		COLUMN_NAME_MAP.put("printed", "printed");
		COLUMN_NAME_MAP.put("reportdate", "report_date");
		COLUMN_NAME_MAP.put("shipvia", "shipvia");
		COLUMN_NAME_MAP.put("sortby", "sort_by");
		COLUMN_NAME_MAP.put("sortorder", "sort_order");
		COLUMN_NAME_MAP.put("sourceaccount", "source_account");
		COLUMN_NAME_MAP.put("sourceaccounttype", "source_account_type");
		COLUMN_NAME_MAP.put("startcreatedate", "start_createdate");
		COLUMN_NAME_MAP.put("startdate", "start_date");
		COLUMN_NAME_MAP.put("startduedate", "start_duedate");
		COLUMN_NAME_MAP.put("startmoddate", "start_moddate");
		// summarizecolumnsby yields summarize_column_by, with column in the singular, so the value
		// cannot be rebuilt from the key by inserting underscores.
		COLUMN_NAME_MAP.put("summarizecolumnsby", "summarize_column_by");
		COLUMN_NAME_MAP.put("term", "term");
		COLUMN_NAME_MAP.put("transactiontype", "transaction_type");
		COLUMN_NAME_MAP.put("vendor", "vendor");
		COLUMN_NAME_MAP.put("journalcode", "journal_code");
		// The Svc names move the prefix: svcstartdate yields start_svcdate and svcenddate yields
		// end_svcdate, while svcdatemacro keeps it in front as svcdate_macro.
		COLUMN_NAME_MAP.put("svcstartdate", "start_svcdate");
		COLUMN_NAME_MAP.put("svcenddate", "end_svcdate");
		COLUMN_NAME_MAP.put("svcdatemacro", "svcdate_macro");
		// taxagencyid loses its tax prefix and becomes agency_id.
		COLUMN_NAME_MAP.put("taxagencyid", "agency_id");
		COLUMN_NAME_MAP.put("locale", "locale");
		// includeunrealizedgainorloss maps to adjusted_gain_loss, which shares only gain and loss
		// with its key.
		COLUMN_NAME_MAP.put("includeunrealizedgainorloss", "adjusted_gain_loss");
	}
	
	/**
	 * Case-sensitive exact lookup: "sortby" returns "sort_by", while "SortBy" or "sort_by" throws.
	 * A null argument is simply absent, since no null key is ever put, so it throws with the
	 * message "Invalid Column Name: null".
	 */
	public static String toColumnName(String fromColumn) throws ReportException2 {
		if (COLUMN_NAME_MAP.containsKey(fromColumn)) {
			return COLUMN_NAME_MAP.get(fromColumn);
		}
		throw ErrorFactory.create(0, ErrorSource.DATA_SOURCE, "Invalid Column Name: " + fromColumn);
	}

	/**
	 * StringHelper.normalize runs twice, once for containsKey and once for get, and both results
	 * must match for the definition to be returned; a normalized TRIALBALANCE, for example,
	 * returns the trial balance entry. The stored object itself is handed back, so a caller's
	 * setCustomColumns call on it changes what every later lookup sees.
	 */
	public static ReportDefinition getReportDefinition(String reportType) throws ReportException2 {
		if (REPORT_DEFINITIONS.containsKey(StringHelper.normalize(reportType))) {
			return REPORT_DEFINITIONS.get(StringHelper.normalize(reportType));
		}
		// The message reports the caller's original text rather than the normalized form.
		throw ErrorFactory.create(0, ErrorSource.DATA_SOURCE, "Invalid Report Type: " + reportType);
	}
}
