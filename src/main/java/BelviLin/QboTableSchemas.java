/*
 * Builds a static, lazily loaded catalog of table and view definitions, keyed by lower-cased
 * title. addTableDefinitions fills a list of flat string arrays, each holding a type word followed
 * by key/value pairs. getSchemas turns each array into its own Hashtable of attributes and files
 * it under the lower-cased title. getTable then finds one definition by any casing of its name.
 * The map is built on the first call that finds it empty, and every caller after that receives the
 * same map instance.
 */
package BelviLin;
import java.util.Hashtable;
import java.util.List;

/**
 * Static schema definitions for QuickBooks Online tables and views.
 */
public class QboTableSchemas {

    /**
     * Starts empty and is filled by the first getSchemas call; whether it is empty is the only
     * sign that loading has happened. Keys are lower-cased titles and values are per-definition
     * attribute maps. As a Hashtable it accepts no null keys or values, so every title and every
     * attribute value stored here must be non-null.
     */
    private static Hashtable<String, Hashtable<String, String>> schemas = new Hashtable<String, Hashtable<String, String>>();

    /** The attributes of every table and view by lower-case name (type, title, description, other:*), names lower-case. */
    public static synchronized Hashtable<String, Hashtable<String, String>> getSchemas() {
        // The method is synchronized, so two first callers cannot both build the map: the second
        // waits, then finds it non-empty. If the build throws partway, the entries already put
        // stay, the map is no longer empty, and later calls return that partial content without
        // trying again.
        if (schemas.isEmpty()) {
            // A local scratch list receives the raw arrays and is discarded once they are
            // converted.
            List<String[]> list = new java.util.ArrayList<String[]>();
            // Arrays are added in a fixed order, and that order matters only when titles repeat: a
            // later array with the same lower-cased title replaces the earlier one in the map.
            addTableDefinitions(list);
            for (String[] t : list) {
                // Each array gets a fresh attribute map, so no two definitions share one and
                // editing one cannot change another.
                Hashtable<String, String> table = new Hashtable<String, String>();
                // Element 0 is the type word, "TABLE" or "VIEW" in every array here, and it is
                // stored under the fixed key "type" rather than read as part of a pair.
                table.put("type", t[0]);
                // Pairs start at index 1, and the test i + 1 < t.length stops before a key that
                // has no value, so an odd trailing element is silently dropped. For example, the
                // Accounts array has 21 elements, so i runs 1, 3, ..., 19 and reads ten pairs,
                // which gives eleven attributes once "type" is counted.
                for (int i = 1; i + 1 < t.length; i += 2) {
                    // Keys are lower-cased with the default locale but values are not.
                    // "other:CountSupportedServerside" is stored as
                    // "other:countsupportedserverside" while its value "False" keeps its capital
                    // letter. Keys that differ only in case fold into one entry, and the later one
                    // wins. A null value would make Hashtable.put throw.
                    table.put(t[i].toLowerCase(), t[i + 1]);
                }
                // A "title" pair is required: without one, get returns null and toLowerCase throws
                // NullPointerException, which stops the build. Inside the attribute map the title
                // keeps its case, but the outer key is lower-cased, so "BillLineItems" is filed
                // under "billlineitems".
                schemas.put(table.get("title").toLowerCase(), table);
            }
        }
        // Returns the live shared map, not a copy, so anything a caller puts in or removes changes
        // what every later caller and getTable see.
        return schemas;
    }

    /** The table's attributes, or null when there is no such table. */
    public static Hashtable<String, String> getTable(String name) { return getSchemas().get(name.toLowerCase()); }

    /**
     * Adds table and view definitions to the provided list.
     */
    private static void addTableDefinitions(List<String[]> tlist) {
        // Filed under "accounts". Its "other:aggregatecolumns" value is an empty string, which is
        // stored as "", so a lookup returns an empty value rather than the null given by arrays
        // that leave the key out. Insert and update flags are "true" and delete is "false".
        tlist.add(new String[] { "TABLE", "title", "Accounts", "description",
				"Holds the chart of accounts in QuickBooks Online, enabling the creation, modification, deletion, and retrieval of financial account records that are used for categorizing transactions and reporting.",
				
				"other:supportgetdeleted", "true", 
				"other:entityname", "Account", 
				"other:objecttype", "IPPEntity",
				"other:aggregatecolumns", "", 
				"other:includecolumns", "[_query.SelectColumns]", 
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "false" });

		// A line-item definition ("IPPLineItem") whose parent type is "IPPEntity" rather than the
		// "IPPTransaction" that most line-item arrays here carry. "other:collectionIdName" is
		// written in mixed case; lower-casing puts it under the same key,
		// "other:collectionidname", that later arrays spell in lower case.
		tlist.add(new String[] { "TABLE", "title", "AttachableRefs", "description",
				"Provides references linking transactions or entities to attached files or documents, helping you trace how uploaded attachments relate to bills, invoices, or other QuickBooks objects.",
				
				"other:CountSupportedServerside", "False", 
				"other:supportgetdeleted", "true", 
				"other:entityname", "Attachable", 
				"other:objecttype", "IPPLineItem", 
				"other:parenttype", "IPPEntity", 
				"other:linekey", "AttachableRef_EntityRef",
				"other:pushonaggregate", "AttachableRef",
				"other:collectionIdName", "EntityRefId",
				"other:includecolumns", "[_query.SelectColumns]", "other:isInsertable", "true",
				"other:isUpdateable", "true", "other:isDeletable", "true" });

		// Shares the entity name "Attachable" with AttachableRefs; the two differ in object type.
		// This one names a single child table, a single child line key and a single aggregate
		// column, each held as one value.
		tlist.add(new String[] { "TABLE", "title", "Attachables", "description",
				"Stores the actual files or metadata of attachments that are uploaded to QuickBooks Online, such as receipts, contracts, or images that support financial transactions or customer/vendor records.",
				
				"other:supportgetdeleted", "true", 
				"other:entityname", "Attachable", 
				"other:objecttype", "IPPEntity",
				"other:aggregatecolumns", "AttachableRefAggregate",
				"other:childtables", "AttachableRefs", 
				"other:childlinekeys", "AttachacbleRef_EntityRef",
				"other:includecolumns", "[_query.SelectColumns]", "other:isInsertable", "true",
				"other:isUpdateable", "true", "other:isDeletable", "true" });

        // A "VIEW" with no "other:entityname" or "other:objecttype"; it carries "other:reporttype"
        // instead, so lookups of those two keys on this definition return null. All three is*
        // flags are "false".
        tlist.add(new String[] { "VIEW", "title", "BalanceSheetSummaryReport", "description",
				"Exposes the Balance Sheet summary report from QuickBooks Online, aggregating assets, liabilities, and equity to give a snapshot of company financial health over a selected time period.",
				"other:CountSupportedServerside", "False",
				"other:reporttype", "BalanceSheet", 
				"other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false" });

        // The line key is "Line_Id" and the child table is BillLinkedTransactions, while the
        // BillLinkedTransactions array names this table as its child, so each definition points at
        // the other. The aggregate column value holds one name.
        tlist.add(new String[] { "TABLE", "title", "BillLineItems", "description",
				"Contains detailed line-item data for vendor bills, including products or services purchased, amounts, tax details, and associated accounts for expense tracking and reporting.",
				
				"other:CountSupportedServerside", "False", 
				"other:supportgetdeleted", "true",
				"other:entityname", "Bill", 
				"other:objecttype", "IPPLineItem", 
				"other:parenttype", "IPPTransaction",
				"other:linekey", "Line_Id", 
				"other:pushonaggregate", "Line",				
				"other:childtables", "BillLinkedTransactions", 
				"other:childlinekeys", "LinkedTxn_TxnId",
				"other:aggregatecolumns", "LinkedTxnAggregate", 
				"other:includecolumns", "[_query.SelectColumns]", 
				"other:isInsertable", "true","other:isUpdateable", "true", "other:isDeletable", "true" });

		// Mirrors BillLineItems with the roles swapped: line key "LinkedTxn_TxnId",
		// push-on-aggregate "LinkedTxn" and aggregate column "LineAggregate". Its
		// "other:collectionidname" key is already lower-case, so folding leaves it unchanged.
		tlist.add(new String[] { "TABLE", "title", "BillLinkedTransactions", "description",
				"Tracks relationships between vendor bills and linked transactions, such as purchase orders or payments, allowing you to see how bills relate to other financial activities.",
				
				"other:CountSupportedServerside", "False", 
				"other:supportgetdeleted", "true",
				"other:entityname", "Bill", 
				"other:objecttype", "IPPLineItem", 
				"other:parenttype", "IPPTransaction",
				"other:linekey", "LinkedTxn_TxnId", 
				"other:collectionidname", "LinkedTxnId",				
				"other:pushonaggregate", "LinkedTxn",				
				"other:childtables", "BillLineItems", 
				"other:childlinekeys", "Line_Id",
				"other:aggregatecolumns", "LineAggregate", 
				"other:includecolumns", "[_query.SelectColumns]", 
				"other:isInsertable", "true","other:isUpdateable", "true", "other:isDeletable", "true" });

		// The line key "Line_LinkedTxn_TxnId" has more segments than the usual "Line_Id". The same
		// literal appears as the child line key in the BillPayments array, so editing one without
		// the other makes them differ.
		tlist.add(new String[] { "TABLE", "title", "BillPaymentLineItems", "description",
				"Captures line-level details of bill payments, showing how each payment applies to one or multiple bills and reflecting discounts or credits used.",
				
				"other:CountSupportedServerside", "False", 
				"other:supportgetdeleted", "true", 
				"other:entityname", "BillPayment", 
				"other:objecttype", "IPPLineItem",
				"other:parenttype", "IPPTransaction", 
				"other:linekey", "Line_LinkedTxn_TxnId",
				"other:pushonaggregate", "Line",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });

		// A header definition ("IPPTransaction") with one child table, BillPaymentLineItems, one
		// aggregate column and the matching line key as child line key.
		tlist.add(new String[] { "TABLE", "title", "BillPayments", "description",
				"Maintains records of vendor bill payments, including payment methods, amounts, dates, and vendor details, to manage cash outflows and reconcile accounts payable.",
				
				"other:supportgetdeleted", "true", 
				"other:entityname", "BillPayment", 
				"other:objecttype", "IPPTransaction",
				"other:aggregatecolumns", "LineAggregate", 
				"other:childtables", "BillPaymentLineItems", 
				"other:childlinekeys", "Line_LinkedTxn_TxnId",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });

        // The comma-separated values line up by position: two aggregate columns, two child tables
        // and two child line keys. Each string is stored whole, so anyone editing it has to keep
        // the counts aligned by hand.
        tlist.add(new String[] { "TABLE", "title", "Bills", "description",
				"Represents vendor bills in QuickBooks Online, enabling you to create, modify, delete, and retrieve obligations that are owed to suppliers for goods or services received.",
				
				"other:supportgetdeleted", "true", 
				"other:entityname", "Bill",
				"other:objecttype", "IPPTransaction",
				"other:aggregatecolumns", "LineAggregate,LinkedTxnAggregate",
				"other:childtables", "BillLineItems,BillLinkedTransactions", 
				"other:childlinekeys", "Line_Id,LinkedTxn_Id",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });

        // Typed "VIEW" yet built like a line-item array, with parent type, line key,
        // push-on-aggregate and collection id name; all three is* flags are "false".
        tlist.add(new String[] { "VIEW", "title", "BudgetDetails", "description",
				"Provides detailed budget line items, including amounts per account, class, or department, supporting budget-to-actual analysis within QuickBooks Online.",
				
				"other:CountSupportedServerside", "False",
				"other:supportgetdeleted", "true", 
				"other:entityname", "Budget", 
				"other:objecttype", "IPPLineItem",
				"other:parenttype", "IPPEntity", 
				"other:linekey", "BudgetDetail_Id",
				"other:pushonaggregate", "BudgetDetail",
				"other:collectionidname", "DetailId",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// Has no aggregate, child or line-key pairs, so lookups of those keys on "budgets" return
		// null rather than an empty string.
		tlist.add(new String[] { "TABLE", "title", "Budgets", "description",
				"Contains the header-level information of company budgets, including fiscal year, budget type, and tracking segments that are used for financial planning and analysis.",
				
				"other:supportgetdeleted", "true", 
				"other:entityname", "Budget", 
				"other:objecttype", "IPPEntity",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });


		// The singular title "Class" is filed under "class"; only the lower-cased text of a title
		// is used as the key, so plural and singular titles are handled alike.
		tlist.add(new String[] { "TABLE", "title", "Class", "description",
				"Stores QuickBooks Classes that are used to categorize transactions across multiple business segments or projects, supporting more granular reporting and profit/loss tracking.",
				
				"other:supportgetdeleted", "true", 
				"other:entityname", "Class", 
				"other:objecttype", "IPPEntity",
				"other:aggregatecolumns", "", 
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });

		// Also carries "other:isinternal" "true". The title includes the suffix "Internal", so
		// getTable must be given the full name, for example "companycurrencyinternal".
		tlist.add(new String[] { "TABLE", "title", "CompanyCurrencyInternal", "description",
				"Defines each active currency configured for a QuickBooks Online company with multicurrency enabled, including currency codes, exchange rates, and activation status as seen in the Currency Center.",
				
				"other:supportgetdeleted", "true", 
				"other:entityname", "CompanyCurrency", "other:objecttype", "IPPEntity",
				"other:aggregatecolumns", "", 
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isinternal", "true", "other:isInsertable", "true", "other:isUpdateable", "true",
				"other:isDeletable", "false" });

		// Has the server-side count flag but no "other:supportgetdeleted" key. Of the three is*
		// flags, only update is "true".
		tlist.add(new String[] { "TABLE", "title", "CompanyInfo", "description",
				"Retrieves core company information such as legal name, address, industry type, fiscal year start, and contact details, which underpin company-wide settings in QuickBooks Online.",
				
				"other:CountSupportedServerside", "False", 
				"other:entityname", "CompanyInfo", 
				"other:objecttype", "IPPEntity",
				"other:aggregatecolumns", "", 
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "false", "other:isUpdateable", "true", "other:isDeletable", "false" });

		// The only array here with "other:entityurlname"; its value differs from
		// "other:entityname", and each is kept under its own key.
		tlist.add(new String[] { "TABLE", "title", "CreditCardPayments", "description",
				"Displays a view of credit card payment transactions, summarizing payments made to credit card accounts for easier reconciliation and expense management.",
				
				"other:entityname", "CreditCardPaymentTxn", "other:entityurlname", "CreditCardPayment", 
				"other:objecttype", "IPPEntity",
				"other:aggregatecolumns", "", 
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });


		// Follows the usual line-item layout (parent "IPPTransaction", line key "Line_Id",
		// push-on-aggregate "Line") plus "other:isinternal". It is filed under
		// "creditmemolineitemsinternal".
		tlist.add(new String[] { "TABLE", "title", "CreditMemoLineItemsInternal", "description",
				"Captures line-level details of customer credit memos, including products or services credited, amounts, and tax information for accurate revenue adjustments.",
				
				"other:CountSupportedServerside", "False", 
				"other:supportgetdeleted", "true", 
				"other:entityname", "CreditMemo", 
				"other:objecttype", "IPPLineItem", 
				"other:parenttype", "IPPTransaction",
				"other:linekey", "Line_Id",
				"other:pushonaggregate", "Line",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isinternal", "true", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });

		// The child table value is stored exactly as written. This class never compares
		// child-table values with the titles it holds, so nothing here ties the two together.
		tlist.add(new String[] { "TABLE", "title", "CreditMemosInternal", "description",
				"Maintains records of customer credit memos that are issued to adjust invoices, apply customer credits, or refund amounts for returned goods or overpayments.",
				
				"other:supportgetdeleted", "true", 
				"other:entityname", "CreditMemo",
				"other:objecttype", "IPPTransaction",
				"other:aggregatecolumns", "LineAggregate", 
				"other:childtables", "CreditMemoLineItems", 
				"other:childlinekeys", "Line_Id",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isinternal", "true", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });

		// A report view with a fixed "other:columns" list of ten comma-separated names, from
		// "tx_date" to "rbal_open_bal", held as one string.
		tlist.add(new String[] { "VIEW", "title", "CustomerBalanceDetail", "description",
				"Presents the Customer Balance Detail report from QuickBooks Online, showing outstanding invoices, payments, and credits per customer with running balances.",
		        "other:CountSupportedServerside", "False", 
				"other:reporttype", "CustomerBalanceDetail",
		        "other:columns", "tx_date,txn_type,doc_num,due_date,subt_home_amount,subt_home_open_bal,rbal_home_open_bal,subt_amount,subt_open_bal,rbal_open_bal",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// Standard entity layout: entity name, object type "IPPEntity", empty aggregate columns,
		// and the include-columns literal "[_query.SelectColumns]", which most arrays here repeat
		// unchanged.
		tlist.add(new String[] { "TABLE", "title", "Customers", "description",
				"Contains all customer profiles in QuickBooks Online, enabling you to create, update, delete, and retrieve customer contact information, billing preferences, and tax settings.",
				
				"other:supportgetdeleted", "true", 
				"other:entityname", "Customer", 
				"other:objecttype", "IPPEntity",
				"other:aggregatecolumns", "", 
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });

		// Has the same keys as Customers but is typed "VIEW" with all three is* flags "false";
		// only the type word and the flag values set the two layouts apart.
		tlist.add(new String[] { "VIEW", "title", "CustomerTypes", "description",
				"Displays a list of customer types or segments that are used to classify customers for reporting, marketing, or pricing strategies within QuickBooks Online.",
				
				"other:supportgetdeleted", "true", 
				"other:entityname", "CustomerType", 
				"other:objecttype", "IPPEntity",
				"other:aggregatecolumns", "", 
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// A plain entity definition like Customers; every is* flag is "true".
		tlist.add(new String[] { "TABLE", "title", "Departments", "description",
				"Holds department or location records that are used to track income, expenses, and profitability by business unit or physical location.",
				
				"other:supportgetdeleted", "true", 
				"other:entityname", "Department", 
				"other:objecttype", "IPPEntity",
				"other:aggregatecolumns", "", 
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });

		// A line-item definition with no child tables or aggregate columns of its own, unlike
		// BillLineItems.
		tlist.add(new String[] { "TABLE", "title", "DepositLineItems", "description",
				"Contains individual line items of bank deposits, detailing the source payments, amounts, and linked transactions that are consolidated into each deposit.",
				
				"other:CountSupportedServerside", "False", 
				"other:supportgetdeleted", "true", 
				"other:entityname", "Deposit", 
				"other:objecttype", "IPPLineItem", 
				"other:parenttype", "IPPTransaction",
				"other:linekey", "Line_Id",
				"other:pushonaggregate", "Line",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });

		// Two aggregate columns, two child tables and two child line keys, paired by position as
		// in Bills.
		tlist.add(new String[] { "TABLE", "title", "Deposits", "description",
				"Maintains bank-deposit records that show lump-sum deposits, associated line items, and account allocations for accurate bank reconciliation.",
				
				"other:supportgetdeleted", "true", 
				"other:entityname", "Deposit", 
				"other:objecttype", "IPPTransaction",
				"other:aggregatecolumns", "LineAggregate,LinkedTxnAggregate", 
				"other:childtables", "DepositLineItems,DepositLinkedTransactions", 
				"other:childlinekeys", "Line_Id,LinkedTxn_Id",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });

		// Adds two path strings stored under "other:updatexpath" and "other:batchupdatexpath",
		// whose camel case is lost to lower-casing. The batch value holds two paths joined by a
		// semicolon in one string. Delete is "false".
		tlist.add(new String[] { "TABLE", "title", "Employees", "description",
				"Stores employee records for payroll and HR functions, including contact details, hire dates, and status that are used in time tracking and expense reporting.",
				
				"other:supportgetdeleted", "true", 
				"other:entityname", "Employee",
				"other:objecttype", "IPPEntity",
				"other:aggregatecolumns", "",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:updateXPath", "/json/", 
				"other:batchUpdateXPath", "/json/BatchItemResponse/Employee;/json/BatchItemResponse/Fault",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "false" });

		// Carries "other:supportsQuery" "false", stored as "other:supportsquery", and has no
		// include-columns key, so that lookup returns null.
		tlist.add(new String[] { "VIEW", "title", "Entitlements", "description",
				"Retrieves a list of product entitlements or subscriptions that are associated with the QuickBooks Online account, showing what features or modules are available.",
				
				"other:CountSupportedServerside", "False", 
				"other:entityname", "Entitlement",
				"other:objecttype", "IPPEntity",
				"other:aggregatecolumns", "", 
			    "other:supportsQuery", "false",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// A line-item definition that also has one child table and one aggregate column, pointing
		// at the linked-transactions definition, the same shape as BillLineItems.
		tlist.add(new String[] { "TABLE", "title", "EstimateLineItemsInternal", "description",
				"Contains line-item details for customer estimates or quotes, including products, services, quantities, prices, and tax information for potential sales.",
				
				"other:CountSupportedServerside", "False", 
				"other:supportgetdeleted", "true", 
				"other:entityname", "Estimate", 
				"other:objecttype", "IPPLineItem", 
				"other:parenttype", "IPPTransaction",
				"other:linekey", "Line_Id",
				"other:pushonaggregate", "Line", 
				"other:aggregatecolumns", "LinkedTxnAggregate",
				"other:childtables", "EstimateLinkedTransactions", 
				"other:childlinekeys", "LinkedTxn_TxnId",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isinternal", "true", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });

		// Mirrors the estimate line-item array with the roles swapped: line key "LinkedTxn_TxnId",
		// collection id name "LinkedTxnId" and aggregate column "LineAggregate".
		tlist.add(new String[] { "TABLE", "title", "EstimateLinkedTransactionsInternal", "description",
				"Tracks how customer estimates link to other transactions such as invoices or sales orders, helping follow a deal from quote to billing.",
				
				"other:CountSupportedServerside", "False", 
				"other:supportgetdeleted", "true",
				"other:entityname", "Estimate", 
				"other:objecttype", "IPPLineItem", 
				"other:parenttype", "IPPTransaction",
				"other:linekey", "LinkedTxn_TxnId", 
				"other:collectionidname", "LinkedTxnId",
				"other:pushonaggregate", "LinkedTxn", 
				"other:aggregatecolumns", "LineAggregate", 
				"other:childtables", "EstimateLineItems", 
				"other:childlinekeys", "Line_Id",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isinternal", "true", "other:isInsertable", "true","other:isUpdateable", "true", "other:isDeletable", "true" });

		// Two child tables with two child line keys; the second key here is "LinkedTxn_TxnId",
		// where Bills uses "LinkedTxn_Id". Each is stored exactly as written.
		tlist.add(new String[] { "TABLE", "title", "EstimatesInternal", "description",
				"Stores header-level information of customer estimates or quotes, such as customer details, dates, and total amounts, supporting the sales pipeline.",
				 
				"other:supportgetdeleted", "true", 
				"other:entityname", "Estimate",
				"other:objecttype", "IPPTransaction",
				"other:aggregatecolumns", "LineAggregate,LinkedTxnAggregate", 
				"other:childtables", "EstimateLineItems,EstimateLinkedTransactions", 
				"other:childlinekeys", "Line_Id,LinkedTxn_TxnId",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isinternal", "true", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });

		// An internal view with no include-columns pair; all is* flags are "false".
		tlist.add(new String[] { "VIEW", "title", "ExchangeRatesInternal", "description",
				"Provides daily or periodic exchange rate data used by QuickBooks Online to convert multicurrency transactions into the home currency for reporting and compliance.",
				
				"other:CountSupportedServerside", "False", 
				"other:supportgetdeleted", "true", 
				"other:entityname", "ExchangeRate", 
				"other:objecttype", "IPPEntity",
				"other:aggregatecolumns", "", 
				"other:isinternal", "true", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// Has no "other:entityname" and no "other:supportgetdeleted"; only the object type, an
		// empty aggregate column value, include columns and the three "false" flags are set.
		tlist.add(new String[] { "VIEW", "title", "GetDeletedAsView", "description",
                "Provides a view of records deleted from core entities such as Customers, Invoices, and Bill Payments, allowing administrators or auditors to track removed data for compliance and reconciliation purposes.",
					
            "other:objecttype", "IPPEntity",
			"other:aggregatecolumns", "", 
            "other:includecolumns", "[_query.SelectColumns]",
            "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });


		
		// Its push-on-aggregate value "/Line" begins with a slash, unlike the bare "Line" in most
		// line-item arrays; the value is kept character for character.
		tlist.add(new String[] { "TABLE", "title", "InventoryAdjustmentLineItems", "description",
				"Contains detailed line-item data for vendor bills, including products or services purchased, amounts, tax details, and associated accounts for expense tracking and reporting.",
				"other:CountSupportedServerside", "False", 
				"other:supportgetdeleted", "true", 
				"other:entityname", "InventoryAdjustment", 
				"other:objecttype", "IPPLineItem", 
				"other:parenttype", "IPPTransaction",
				"other:linekey", "Line_Id", 
				"other:pushonaggregate", "/Line",				
				"other:includecolumns", "[_query.SelectColumns]", 
				"other:isInsertable", "true","other:isUpdateable", "true", "other:isDeletable", "true" });

		// A header definition with one child table, one child line key "Line_Id" and one aggregate
		// column.
		tlist.add(new String[] { "TABLE", "title", "InventoryAdjustments", "description",
				"Represents inventory adjustments in QuickBooks Online, enabling you to create, modify, delete, and retrieve quantity adjustments for inventory items.",
				
				"other:supportgetdeleted", "true", 
				"other:entityname", "InventoryAdjustment",
				"other:objecttype", "IPPTransaction",
				"other:aggregatecolumns", "LineAggregate", 
				"other:childtables", "InventoryAdjustmentLineItems", 
				"other:childlinekeys", "Line_Id",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });


		// Same shape as the estimate line-item array: one linked-transactions child and one
		// aggregate column, plus "other:isinternal".
		tlist.add(new String[] { "TABLE", "title", "InvoiceLineItemsInternal", "description",
				"Captures line-level details of customer invoices, including products or services sold, quantities, prices, discounts, and taxes, forming the granular data behind each invoice.",
				
				"other:CountSupportedServerside", "False", 
				"other:supportgetdeleted", "true", 
				"other:entityname", "Invoice", 
				"other:objecttype", "IPPLineItem", 
				"other:parenttype", "IPPTransaction",
				"other:linekey", "Line_Id", 
				"other:pushonaggregate", "Line",	
				"other:aggregatecolumns", "LinkedTxnAggregate", 
				"other:childtables", "InvoiceLinkedTransactions", 
				"other:childlinekeys", "LinkedTxn_TxnId",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isinternal", "true", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });

		// The linked-transactions counterpart of the invoice line items, pointing back at them
		// through its child table and "LineAggregate".
		tlist.add(new String[] { "TABLE", "title", "InvoiceLinkedTransactionsInternal", "description",
				"Tracks relationships between invoices and related transactions, such as payments or sales receipts, to help trace how invoices are settled and linked within the sales process.",
				
				"other:CountSupportedServerside", "False", 
				"other:supportgetdeleted", "true",
				"other:entityname", "Invoice", 
				"other:objecttype", "IPPLineItem", 
				"other:parenttype", "IPPTransaction",
				"other:linekey", "LinkedTxn_TxnId", 
				"other:collectionidname", "LinkedTxnId",				
				"other:pushonaggregate", "LinkedTxn",								
				"other:aggregatecolumns", "LineAggregate", 
				"other:childtables", "InvoiceLineItems", 
				"other:childlinekeys", "Line_Id",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isinternal", "true", "other:isInsertable", "true","other:isUpdateable", "true", "other:isDeletable", "true" });

		// Two aggregate columns, two child tables and two child line keys, paired by position; the
		// title carries the "Internal" suffix, so the key is "invoicesinternal".
		tlist.add(new String[] { "TABLE", "title", "InvoicesInternal", "description",
				"Stores header-level information for customer invoices, including customer details, invoice dates, terms, due dates, and balances, supporting accounts-receivable tracking and reporting.",
				
				"other:supportgetdeleted", "true", 
				"other:entityname", "Invoice",
				"other:objecttype", "IPPTransaction",
				"other:aggregatecolumns", "LineAggregate,LinkedTxnAggregate", 
				"other:childtables", "InvoiceLineItems,InvoiceLinkedTransactions",
				"other:childlinekeys", "Line_Id,LinkedTxn_Id",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isinternal", "true", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });


		// A plain entity definition; its description string is stored under "description" like
		// every other.
		tlist.add(new String[] { "TABLE", "title", "Items", "description",
				"Maintains the catalog of products and services that are offered by the business, including inventory and non-inventory items, used for sales, purchases, and expense tracking across QuickBooks Online.",
				
				"other:supportgetdeleted", "true", 
				"other:entityname", "Item",
				"other:objecttype", "IPPEntity",
				"other:aggregatecolumns", "", 
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });

		// Has neither "other:aggregatecolumns" nor "other:supportgetdeleted", so both lookups
		// return null. Delete is "false".
		tlist.add(new String[] { "TABLE", "title", "JournalCodeInternal", "description",
				"Contains journal codes that are used for classification or statutory reporting in certain regions, enabling businesses to meet country-specific accounting requirements.",
				"other:entityname", "JournalCode",
				"other:objecttype", "IPPEntity", 
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isinternal", "true", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "false" });


		// A header definition with a single child table and the line key "Line_Id".
		tlist.add(new String[] { "TABLE", "title", "JournalEntries", "description",
				"Stores journal entries that record double-entry accounting adjustments, including debits and credits applied to accounts, used for financial corrections and accruals.",
				
				"other:supportgetdeleted", "true", 
				"other:entityname", "JournalEntry",
				"other:objecttype", "IPPTransaction",
				"other:aggregatecolumns", "LineAggregate", 
				"other:childtables", "JournalEntryLineItems", 
				"other:childlinekeys", "Line_Id",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });

		// A line-item definition with no children; its line key and push-on-aggregate match the
		// usual "Line_Id" and "Line".
		tlist.add(new String[] { "TABLE", "title", "JournalEntryLineItems", "description",
				"Contains the line-level debit and credit details of each journal entry, showing how accounts are affected within a balanced accounting transaction.",
				
				"other:CountSupportedServerside", "False", 
				"other:supportgetdeleted", "true", 
				"other:entityname", "JournalEntry", 
				"other:objecttype", "IPPLineItem",
				"other:parenttype", "IPPTransaction", 
				"other:linekey", "Line_Id",
				"other:pushonaggregate", "Line",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });

		// Uses the same multi-segment line key, "Line_LinkedTxn_TxnId", as BillPaymentLineItems.
		tlist.add(new String[] { "TABLE", "title", "PaymentLineItems", "description",
				"Captures the line-level allocations of customer payments, showing how each payment applies to invoices, credit memos, or other receivables.",
				
				"other:CountSupportedServerside", "False", 
				"other:supportgetdeleted", "true", 
				"other:entityname", "Payment", 
				"other:objecttype", "IPPLineItem",
				"other:parenttype", "IPPTransaction", 
				"other:linekey", "Line_LinkedTxn_TxnId",
				"other:pushonaggregate", "Line",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });

		// A plain entity definition; insert and update are "true", delete is "false".
		tlist.add(new String[] { "TABLE", "title", "PaymentMethods", "description",
				"Stores available payment-method definitions such as cash, check, credit card, or bank transfer, used when recording customer payments or vendor bill settlements.",
				
				"other:supportgetdeleted", "true", 
				"other:entityname", "PaymentMethod",				
				"other:objecttype", "IPPEntity",
				"other:aggregatecolumns", "", 
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "false" });

        // A header definition whose child line key value is "Line_Id"; it is stored as written and
        // compared with nothing.
        tlist.add(new String[] { "TABLE", "title", "Payments", "description",
				"Represents payments that are received from customers, including amount, date, payment method, and linked invoices, forming the basis for accounts-receivable settlement.",
				
				"other:supportgetdeleted", "true", 
				"other:entityname", "Payment",
				"other:objecttype", "IPPTransaction",
				"other:aggregatecolumns", "LineAggregate", 
				"other:childtables", "PaymentLineItems", 
				"other:childlinekeys", "Line_Id",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
        
		// A view with "other:availableonline" "false" and no server-side count or deleted-record
		// keys.
		tlist.add(new String[] { "VIEW", "title", "Preferences", "description",
				"Contains company-wide preference settings that define QuickBooks Online behavior, such as sales-form defaults, accounting methods, tax preferences, and user-access configurations.",
				"other:entityname", "Preferences",
				"other:objecttype", "IPPEntity", 
				"other:aggregatecolumns", "", 
				"other:availableonline", "false",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });


		// A line-item definition that also carries "other:availableonline" "false", one of three
		// arrays here with that key.
		tlist.add(new String[] { "TABLE", "title", "PurchaseLineItems", "description",
				"Captures the line-level details of purchase transactions, including vendor items, quantities, unit costs, and expense accounts for accurate expense and cost tracking.",
				
				"other:CountSupportedServerside", "False", 
				"other:supportgetdeleted", "true", 
				"other:entityname", "Purchase", 
				"other:objecttype", "IPPLineItem", 
				"other:parenttype", "IPPTransaction",
				"other:linekey", "Line_Id", 
				"other:pushonaggregate", "Line", 
				"other:availableonline", "false",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });

		// A line-item definition with one linked-transactions child, laid out like BillLineItems.
		tlist.add(new String[] { "TABLE", "title", "PurchaseOrderLineItems", "description",
				"Contains detailed line items for purchase orders, specifying products or services requested, quantities, expected costs, and vendor references.",
				
				"other:CountSupportedServerside", "False", 
				"other:supportgetdeleted", "true", 
				"other:entityname", "PurchaseOrder", 
				"other:objecttype", "IPPLineItem", 
				"other:parenttype", "IPPTransaction",
				"other:linekey", "Line_Id",
				"other:pushonaggregate", "Line", 
				"other:aggregatecolumns", "LinkedTxnAggregate",
				"other:childtables", "PurchaseOrderLinkedTransactions", 
				"other:childlinekeys", "LinkedTxn_TxnId",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });

		// The linked-transactions counterpart of the purchase order line items, with
		// "other:isinternal" "true".
		tlist.add(new String[] { "TABLE", "title", "PurchaseOrderLinkedTransactionsInternal", "description",
				"Tracks relationships between purchase orders and linked transactions, such as bills or item receipts, allowing visibility into the purchasing and fulfillment lifecycle.",
				
				"other:CountSupportedServerside", "False", 
				"other:supportgetdeleted", "true", 
				"other:entityname", "PurchaseOrder", 
				"other:objecttype", "IPPLineItem", 
				"other:parenttype", "IPPTransaction",
				"other:linekey", "LinkedTxn_TxnId", 
				"other:collectionidname", "LinkedTxnId",
				"other:pushonaggregate", "LinkedTxn", 
				"other:aggregatecolumns", "LineAggregate", 
				"other:childtables", "PurchaseOrderLineItems", 
				"other:childlinekeys", "Line_Id",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isinternal", "true", "other:isInsertable", "true","other:isUpdateable", "true", "other:isDeletable", "true" });

		// Two aggregate columns, two child tables and two child line keys, paired by position,
		// plus "other:isinternal".
		tlist.add(new String[] { "TABLE", "title", "PurchaseOrdersInternal", "description",
				"Stores header-level purchase order information, including vendor, order date, expected delivery, and total value, supporting procurement and vendor management.",
				 
				"other:supportgetdeleted", "true", 
				"other:entityname", "PurchaseOrder",
				"other:objecttype", "IPPTransaction",
				"other:aggregatecolumns", "LineAggregate,LinkedTxnAggregate", 
				"other:childtables", "PurchaseOrderLineItems,PurchaseOrderLinkedTransactions", 
				"other:childlinekeys", "Line_Id,LinkedTxn_Id",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isinternal", "true", "other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });

		// A header definition with one child table and one aggregate column.
		tlist.add(new String[] { "TABLE", "title", "Purchases", "description",
				"Represents general purchase transactions, including credit-card charges, checks, or cash purchases, capturing spending outside of standard vendor bills.",
				
				"other:supportgetdeleted", "true", 
				"other:entityname", "Purchase",
				"other:objecttype", "IPPTransaction",
				"other:aggregatecolumns", "LineAggregate", 
				"other:childtables", "PurchaseLineItems", 
				"other:childlinekeys", "Line_Id",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });

		// Typed "VIEW" with entity name "RecurringTransaction" and no aggregate or child keys;
		// every is* flag is "false".
		tlist.add(new String[] { "VIEW", "title", "RecurringBillTransactions", "description",
				"Displays recurring bill templates that automate vendor billing, ensuring that repeat expenses are entered on a scheduled basis.",
				"other:entityname", "RecurringTransaction", "other:objecttype", "IPPTransaction", 
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

        // The first of several arrays sharing the entity name "RecurringTransaction"; they differ
        // only by title and by prefixed values such as "CreditMemo_LineAggregate". Only insert is
        // "true".
        tlist.add(new String[] { "TABLE", "title", "RecurringCreditMemoTransactions", "description",
				"Contains recurring transaction templates for customer credit memos, allowing automated issuance of credits to customers on a predefined schedule.",
				"other:entityname", "RecurringTransaction", 
				"other:objecttype", "IPPTransaction", 
				"other:aggregatecolumns", "CreditMemo_LineAggregate",
				"other:childtables", "RecurringCreditMemoTransactionsLineItems", 
				"other:childlinekeys", "CreditMemo_Line_Id",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isinternal", "true", "other:isInsertable", "true","other:isUpdateable", "false", "other:isDeletable", "false" });
        
        
		// Its push-on-aggregate value "CreditMemo/Line" is a slash-joined path, the pattern every
		// recurring line-item array below uses with its own prefix.
		tlist.add(new String[] { "TABLE", "title", "RecurringCreditMemoTransactionsLineItems", "description",
				"Captures line-level details of recurring credit memos, including products or services credited, amounts, and taxes applied automatically.",
				
				"other:CountSupportedServerside", "False", 
				"other:entityname", "RecurringTransaction", 
				"other:objecttype", "IPPLineItem", 
				"other:parenttype", "IPPTransaction",
				"other:linekey", "CreditMemo_LineId", 
				"other:pushonaggregate", "CreditMemo/Line", 
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isinternal", "true", "other:isInsertable", "true","other:isUpdateable", "false", "other:isDeletable", "false" });

		// Two aggregate columns, two child tables and two child line keys; all three is* flags are
		// "true", unlike most recurring header arrays.
		tlist.add(new String[] { "TABLE", "title", "RecurringDepositTransactions", "description",
				"Stores recurring templates for deposit transactions, enabling businesses to automate repetitive deposits into bank accounts.",
				"other:entityname", "RecurringTransaction", 
				"other:objecttype", "IPPTransaction", 
				"other:aggregatecolumns", "Deposit_LineAggregate,LinkedTxnAggregate",
				"other:childtables", "RecurringDepositTransactionsLineItems,DepositLinkedTransactions", 
				"other:childlinekeys", "Deposit_Line_Id,LinkedTxn_Id",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });
		       
        
		// The line key "Deposit_LineId" and push-on-aggregate "Deposit/Line" carry the deposit
		// prefix; only insert is "true".
		tlist.add(new String[] { "TABLE", "title", "RecurringDepositTransactionsLineItems", "description",
				"Contains line-level details of recurring deposits, such as payment sources and amounts, supporting automation of regular income deposits.",
				
				"other:CountSupportedServerside", "False", 
				"other:entityname", "RecurringTransaction", 
				"other:objecttype", "IPPLineItem", 
				"other:parenttype", "IPPTransaction",
				"other:linekey", "Deposit_LineId", 
				"other:pushonaggregate", "Deposit/Line",				
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// Two prefixed aggregate columns and two child tables. The second child line key,
		// "LinkedTxnId", has no underscore, and it is stored exactly as written.
		tlist.add(new String[] { "TABLE", "title", "RecurringEstimateTransactionsInternal", "description",
				"Maintains recurring estimate templates, automating the generation of customer quotes on a set schedule for recurring sales opportunities.",
				"other:entityname", "RecurringTransaction", 
				"other:objecttype", "IPPTransaction", 
				"other:aggregatecolumns", "Estimate_LineAggregate,Estimate_LinkedTxnAggregate",
				"other:childtables", "RecurringEstimateTransactionsLineItems,EstimateLinkedTransactions", 
				"other:childlinekeys", "Estimate_LineId,LinkedTxnId",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isinternal", "true", "other:isInsertable", "true","other:isUpdateable", "false", "other:isDeletable", "false" });

		// Has no server-side count key, so that lookup returns null; its prefix is "Estimate".
		tlist.add(new String[] { "TABLE", "title", "RecurringEstimateTransactionsLineItemsInternal", "description",
				"Captures the line-level details of recurring estimates, such as products, services, and pricing, ensuring consistent quote creation over time.",
				
				"other:entityname", "RecurringTransaction", 
				"other:objecttype", "IPPLineItem", 
				"other:parenttype", "IPPTransaction",
				"other:linekey", "Estimate_LineId", 
				"other:pushonaggregate", "Estimate/Line",				
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isinternal", "true", "other:isInsertable", "true","other:isUpdateable", "false", "other:isDeletable", "false" });

		// Two prefixed aggregate columns, two child tables and two child line keys, with
		// "other:isinternal" "true".
		tlist.add(new String[] { "TABLE", "title", "RecurringInvoiceTransactionsInternal", "description",
				"Stores recurring invoice templates that automate billing for subscriptions, retainers, or repeat sales, improving cash-flow management.",
				"other:entityname", "RecurringTransaction", 
				"other:objecttype", "IPPTransaction", 
				"other:aggregatecolumns", "Invoice_LineAggregate,Invoice_LinkedTxnAggregate",
				"other:childtables", "RecurringInvoiceTransactionsLineItems,InvoiceLinkedTransactions", 
				"other:childlinekeys", "Invoice_Line_Id,LinkedTxn_Id",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isinternal", "true", "other:isInsertable", "true","other:isUpdateable", "false", "other:isDeletable", "false" });

		// The line key "Invoice_Line_Id" keeps the underscore before "Id", which differs from
		// "Deposit_LineId"; each value is kept exactly as written.
		tlist.add(new String[] { "TABLE", "title", "RecurringInvoiceTransactionsLineItemsInternal", "description",
				"Contains the line-level detail of recurring invoices, specifying products, services, amounts, and taxes that are applied each billing cycle.",
				
				"other:entityname", "RecurringTransaction", 
				"other:objecttype", "IPPLineItem", 
				"other:parenttype", "IPPTransaction",
				"other:linekey", "Invoice_Line_Id", 
				"other:pushonaggregate", "Invoice/Line",				
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isinternal", "true", "other:isInsertable", "true","other:isUpdateable", "false", "other:isDeletable", "false" });

		// One prefixed aggregate column and one child table; it has no "other:isinternal" key.
		tlist.add(new String[] { "TABLE", "title", "RecurringJournalEntryTransactions", "description",
				"Holds recurring journal entry templates, enabling automated posting of routine accounting adjustments like depreciation or accruals.",
				"other:entityname", "RecurringTransaction", 
				"other:objecttype", "IPPTransaction", 
				"other:aggregatecolumns", "JournalEntry_LineAggregate",
				"other:childtables", "RecurringJournalEntryTransactionsLineItems", 
				"other:childlinekeys", "JournalEntry_Line_Id",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// Carries "other:supportgetdeleted" "true" although its header array,
		// RecurringJournalEntryTransactions, has no such key; each definition keeps only its own
		// pairs.
		tlist.add(new String[] { "TABLE", "title", "RecurringJournalEntryTransactionsLineItems", "description",
				"Captures the debit and credit line items for recurring journal entries, ensuring accurate and consistent automated accounting adjustments.",
				
				"other:CountSupportedServerside", "False", 
				"other:supportgetdeleted", "true",
				"other:entityname", "RecurringTransaction", 
				"other:objecttype", "IPPLineItem", 
				"other:parenttype", "IPPTransaction",
				"other:linekey", "JournalEntry_Line_Id", 
				"other:pushonaggregate", "JournalEntry/Line",				
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// One prefixed aggregate column, one child table and one child line key; only insert is
		// "true".
		tlist.add(new String[] { "TABLE", "title", "RecurringPurchaseTransactions", "description",
				"Represents recurring purchase templates for expenses, allowing businesses to schedule automatic entry of regular vendor purchases.",
				"other:entityname", "RecurringTransaction", 
				"other:objecttype", "IPPTransaction", 
				"other:aggregatecolumns", "Purchase_LineAggregate",
				"other:childtables", "RecurringPurchaseTransactionsLineItems", 
				"other:childlinekeys", "Purchase_Line_Id",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// Also has "other:availableonline" "false", like PurchaseLineItems.
		tlist.add(new String[] { "TABLE", "title", "RecurringPurchaseTransactionsLineItems", "description",
				"Contains the detailed line items of recurring purchase templates, including items, costs, and accounts for automated expense tracking.",
				
				"other:CountSupportedServerside", "False", 
				"other:entityname", "RecurringTransaction", 
				"other:objecttype", "IPPLineItem", 
				"other:parenttype", "IPPTransaction",
				"other:linekey", "Purchase_LineId", 
				"other:pushonaggregate", "Purchase/Line",				
				"other:availableonline", "false",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "false" });


		// A recurring header that also carries "other:supportgetdeleted" and "other:isinternal".
		tlist.add(new String[] { "TABLE", "title", "RecurringRefundReceiptTransactions", "description",
				"Stores recurring templates for customer refund receipts, enabling businesses to automate returning funds to customers on a scheduled basis.",
				 
				"other:supportgetdeleted", "true", 
				"other:entityname", "RecurringTransaction", 
				"other:objecttype", "IPPTransaction", 
				"other:aggregatecolumns", "RefundReceipt_LineAggregate",
				"other:childtables", "RecurringRefundReceiptTransactionsLineItems", 
				"other:childlinekeys", "RefundReceipt_Line_Id",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isinternal", "true", "other:isInsertable", "true","other:isUpdateable", "false", "other:isDeletable", "false" });


		// Uses the prefix "RefundReceipt" in its line key and push-on-aggregate path.
		tlist.add(new String[] { "TABLE", "title", "RecurringRefundReceiptTransactionsLineItems", "description",
				"Contains the line-level details of recurring refund receipts, including refunded products, services, amounts, and taxes for consistent automated processing.",
				"other:CountSupportedServerside", "False", 
				"other:supportgetdeleted", "true",
				"other:entityname", "RecurringTransaction", 
				"other:objecttype", "IPPLineItem", 
				"other:parenttype", "IPPTransaction",
				"other:linekey", "RefundReceipt_LineId", 
				"other:pushonaggregate", "RefundReceipt/Line",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isinternal", "true", "other:isInsertable", "true","other:isUpdateable", "false", "other:isDeletable", "false" });

		// The child line key value holds two comma-separated names while the child table value
		// holds one; both strings are stored as written.
		tlist.add(new String[] { "TABLE", "title", "RecurringSalesReceiptTransactions", "description",
				"Holds recurring templates for sales receipts, automating the recording of repeat customer sales that are paid at the point of sale.",
				 
				"other:supportgetdeleted", "true", 
				"other:entityname", "RecurringTransaction", 
				"other:objecttype", "IPPTransaction", 
				"other:aggregatecolumns", "SalesReceipt_LineAggregate",
				"other:childtables", "RecurringSalesReceiptTransactionsLineItems",
				"other:childlinekeys", "SalesReceipt_Line_Id,TaxLine_Id",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isinternal", "true", "other:isInsertable", "true","other:isUpdateable", "false", "other:isDeletable", "false" });

		// Has no server-side count or deleted-record keys, so those lookups return null.
		tlist.add(new String[] { "TABLE", "title", "RecurringSalesReceiptTransactionsLineItems", "description",
				"Captures line-level details of recurring sales receipts, specifying items sold, quantities, and amounts for each automated sales entry.",
				"other:entityname", "RecurringTransaction", 
				"other:objecttype", "IPPLineItem", 
				"other:parenttype", "IPPTransaction",
				"other:linekey", "SalesReceipt_LineId", 
				"other:pushonaggregate", "SalesReceipt/Line",				
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isinternal", "true", "other:isInsertable", "true","other:isUpdateable", "false", "other:isDeletable", "false" });

		// Child tables, child line keys and aggregate columns are all present as empty strings, so
		// lookups return "" instead of null.
		tlist.add(new String[] { "TABLE", "title", "RecurringTransferTransactions", "description",
				"Maintains recurring templates for fund transfers between accounts, automating routine internal transfers within QuickBooks Online.",
				 
				"other:supportgetdeleted", "true", 
				"other:entityname", "RecurringTransaction", 
				"other:objecttype", "IPPTransaction",
				"other:childtables", "",
				"other:childlinekeys", "",
				"other:aggregatecolumns", "",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true","other:isUpdateable", "false", "other:isDeletable", "false" });

		// One prefixed aggregate column and one child table; it has no "other:isinternal" key.
		tlist.add(new String[] { "TABLE", "title", "RecurringVendorCreditTransactions", "description",
				"Stores recurring templates for vendor credits, allowing automated application of credits or refunds from vendors on a scheduled basis.",
				"other:entityname", "RecurringTransaction", 
				"other:objecttype", "IPPTransaction", 
				"other:aggregatecolumns", "VendorCredit_LineAggregate",
				"other:childtables", "RecurringVendorCreditTransactionsLineItems", 
				"other:childlinekeys", "VendorCredit_Line_Id",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// Uses the prefix "VendorCredit" in its line key and push-on-aggregate path.
		tlist.add(new String[] { "TABLE", "title", "RecurringVendorCreditTransactionsLineItems", "description",
				"Contains line-level details of recurring vendor credits, specifying items, amounts, and accounts for automated vendor-credit processing.",
				
				"other:CountSupportedServerside", "False", 
				"other:entityname", "RecurringTransaction", 
				"other:objecttype", "IPPLineItem", 
				"other:parenttype", "IPPTransaction",
				"other:linekey", "VendorCredit_LineId",
				"other:pushonaggregate", "VendorCredit/Line",								
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// A line-item definition with the "Internal" suffix and the usual "Line_Id" key.
		tlist.add(new String[] { "TABLE", "title", "RefundReceiptLineItemsInternal", "description",
				"Captures the line-level details of customer refund receipts, including refunded items, quantities, and amounts to accurately track returns and reimbursements.",
				 
				"other:CountSupportedServerside", "False", 
				"other:supportgetdeleted", "true", 
				"other:entityname", "RefundReceipt", 
				"other:objecttype", "IPPLineItem", 
				"other:parenttype", "IPPTransaction",
				"other:linekey", "Line_Id", 
				"other:pushonaggregate", "Line", 
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isinternal", "true", "other:isInsertable", "true","other:isUpdateable", "true", "other:isDeletable", "true" });

		// A header definition with one child table; it has no server-side count key.
		tlist.add(new String[] { "TABLE", "title", "RefundReceiptsInternal", "description",
				"Represents customer refund receipts at the header level, including customer information, refund method, and total amount refunded.",
				"other:supportgetdeleted", "true",
				"other:entityname", "RefundReceipt",
				"other:objecttype", "IPPTransaction",
				"other:aggregatecolumns", "LineAggregate", 
				"other:childtables", "RefundReceiptLineItems", 
				"other:childlinekeys", "Line_Id",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isinternal", "true", "other:isInsertable", "true","other:isUpdateable", "true", "other:isDeletable", "true" });

		// A view that lists two aggregate columns but names no child tables; all is* flags are
		// "false".
		tlist.add(new String[] { "VIEW", "title", "ReimburseCharges", "description",
				"Displays billable expenses marked to be reimbursed by customers, showing charges that will later be invoiced as pass-through costs.",
				"other:entityname", "ReimburseCharge", 
				"other:objecttype", "IPPTransaction",
				"other:aggregatecolumns", "LineAggregate,LinkedTxnAggregate", 
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// A line-item definition with "other:isinternal" "true" and no children of its own.
		tlist.add(new String[] { "TABLE", "title", "SalesReceiptLineItemsInternal", "description",
				"Contains line-level details of sales receipts for immediate sales transactions, including items sold, quantities, discounts, and taxes.",
				
				"other:CountSupportedServerside", "False", 
				"other:supportgetdeleted", "true",
				"other:entityname", "SalesReceipt", 
				"other:objecttype", "IPPLineItem", 
				"other:parenttype", "IPPTransaction",
				"other:linekey", "Line_Id", 
				"other:pushonaggregate", "Line",				
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isinternal", "true", "other:isInsertable", "true","other:isUpdateable", "true", "other:isDeletable", "true" });


		// One child table with two child line keys, the same pairing seen in
		// RecurringSalesReceiptTransactions.
		tlist.add(new String[] { "TABLE", "title", "SalesReceiptsInternal", "description",
				"Represents sales receipts at the header level, recording point-of-sale transactions where payment is received immediately.",
				"other:supportgetdeleted", "true", 
				"other:entityname", "SalesReceipt",
				"other:objecttype", "IPPTransaction",
				"other:aggregatecolumns", "LineAggregate", 
				"other:childtables", "SalesReceiptLineItems",
				"other:childlinekeys", "Line_Id,TaxLine_Id", 
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isinternal", "true", "other:isInsertable", "true","other:isUpdateable", "true", "other:isDeletable", "true" });
		
		// Only insert is "true"; update and delete are "false".
		tlist.add(new String[] { "TABLE", "title", "TaxAgency", "description",
				"Stores tax-agency records that are used in QuickBooks Online to define the government authorities to which sales tax is remitted.",
				"other:entityname", "TaxAgency", 
				"other:objecttype", "IPPEntity",
				"other:aggregatecolumns", "",				
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "false" });
		
		// A view with entity and object type set and all is* flags "false".
		tlist.add(new String[] { "VIEW", "title", "TaxClassification", "description",
				"Displays tax classification data that is used to categorize goods or services for compliance with tax regulations.",
				"other:entityname", "TaxClassification",
				"other:objecttype", "IPPEntity",
				"other:aggregatecolumns", "",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// Only insert is "true"; there is no deleted-record key.
		tlist.add(new String[] { "TABLE", "title", "TaxCodes", "description",
				"Contains sales tax codes and rules that determine how taxes are calculated on transactions, supporting multi-jurisdiction compliance.",
				"other:entityname", "TaxCode", 
				"other:objecttype", "IPPEntity",
				"other:aggregatecolumns", "", 
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "false" });
		
		// A view shaped like TaxClassification.
		tlist.add(new String[] { "VIEW", "title", "TaxPayment", "description",
				"Shows sales tax payment records, summarizing payments made to tax agencies for easier tracking and reconciliation.",
				"other:entityname", "TaxPayment",
				"other:objecttype", "IPPEntity",
				"other:aggregatecolumns", "", 
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// Only insert is "true", the same flag pattern as TaxAgency and TaxCodes.
		tlist.add(new String[] { "TABLE", "title", "TaxRates", "description",
				"Maintains sales-tax rate definitions that are applied to transactions, including jurisdiction, rate percentage, and effective dates.",
				"other:entityname", "TaxRate", 
				"other:objecttype", "IPPEntity",
				"other:aggregatecolumns", "",				
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// Insert and update are "true"; delete is "false".
		tlist.add(new String[] { "TABLE", "title", "Terms", "description",
				"Stores payment terms such as Net 30 or Due on Receipt, used to define invoice due dates and early payment discounts.",
				 
				"other:supportgetdeleted", "true", 
				"other:entityname", "Term", 
				"other:objecttype", "IPPEntity", 
				"other:aggregatecolumns", "",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "false" });


		// Like Entitlements, it has "other:supportsQuery" "false" and no include-columns key.
		tlist.add(new String[] { "VIEW", "title", "Thresholds", "description",
				"Retrieves threshold values set in QuickBooks Online, such as transaction or limit thresholds used for reporting or validation.",
				"other:CountSupportedServerside", "False", 
				"other:entityname", "Threshold",
				"other:objecttype", "IPPEntity", 
				"other:aggregatecolumns", "",
				"other:supportsQuery", "false",
				"other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false" });

		// Object type "IPPTransaction" with an empty aggregate column value and no child keys.
		tlist.add(new String[] { "TABLE", "title", "TimeActivities", "description",
				"Contains time entry records for employees or vendors, capturing billable and non-billable hours linked to customers, projects, or payroll.",
				"other:entityname", "TimeActivity", 
				"other:objecttype", "IPPTransaction", 
				"other:aggregatecolumns", "",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });

		// Child tables, child line keys and aggregate columns are empty strings, matching
		// RecurringTransferTransactions.
		tlist.add(new String[] { "TABLE", "title", "Transfers", "description",
				"Represents transfers of funds between bank, credit card, or other accounts, recording movement of money within the business.",
				 
				"other:supportgetdeleted", "true", 
				"other:entityname", "Transfer", 
				"other:objecttype", "IPPTransaction",
				"other:childtables", "",
				"other:childlinekeys", "",
				"other:aggregatecolumns", "",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });

		// A line-item definition with the usual "Line_Id" and "Line" values and no children.
		tlist.add(new String[] { "TABLE", "title", "VendorCreditLineItems", "description",
				"Captures line-level details of vendor credits, including items or expenses credited, amounts, and accounts to properly offset vendor balances.",
				
				"other:CountSupportedServerside", "False", 
				"other:supportgetdeleted", "true",
				"other:entityname", "VendorCredit", 
				"other:objecttype", "IPPLineItem", 
				"other:parenttype", "IPPTransaction",
				"other:linekey", "Line_Id", 
				"other:pushonaggregate", "Line", 
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });

		// A header definition with one child table, VendorCreditLineItems.
		tlist.add(new String[] { "TABLE", "title", "VendorCredits", "description",
				"Represents vendor credits at the header level, used to apply credits to bills or reimburse the company for returns or overpayments.",
				 
				"other:supportgetdeleted", "true", 
				"other:entityname", "VendorCredit",
				"other:objecttype", "IPPTransaction",
				"other:aggregatecolumns", "LineAggregate", 
				"other:childtables", "VendorCreditLineItems", 
				"other:childlinekeys", "Line_Id",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "true" });

		// The last array added. A duplicate title placed after it would replace it in the map,
		// because getSchemas keeps the last definition for each lower-cased title.
		tlist.add(new String[] { "TABLE", "title", "Vendors", "description",
				"Stores vendor records including contact details, payment terms, and tax information, forming the master list of suppliers for QuickBooks Online.",
				"other:supportgetdeleted", "true", 
				"other:entityname", "Vendor", 
				"other:objecttype", "IPPEntity",
				"other:aggregatecolumns", "",
				"other:includecolumns", "[_query.SelectColumns]",
				"other:isInsertable", "true", "other:isUpdateable", "true", "other:isDeletable", "false" });

    }
}
