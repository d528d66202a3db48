/*
 * Checks a parsed DELETE, UPDATE or INSERT against fixed lists of table names. It returns an error
 * message when the table does not allow that operation, or null to let it proceed. The list checks
 * call StringUtils.contains with true as the third argument. INSERT compares against a single name
 * with StringUtils.isEqual. Any other operation always passes.
 */
package BelviLin;

/**
 * Validates that the table supports the requested non-SELECT operation.
 */
class TableOperationValidator implements OperationRule {

    @Override
    public String validateOperation(ApiConnection conn, ParsedStatement statement, OperationType operation) {
        // Each branch reads the table name from getDelete, getUpdate or getInsert, matching the
        // operation argument, so the statement must hold that part.
        if (operation == OperationType.DELETE) {
            String tableName = statement.getDelete().getTable().getName();
            // Tables refused for hard delete. The message points to setting Active to false, and
            // it has no {0} placeholder, so it reads the same for every table in this list.
            if (StringUtils.contains(new String[]{
                    "Accounts",
                    "Class",
                    "CompanyCurrency",
                    "Customers",
                    "Departments",
                    "Employees",
                    "PaymentMethods",
                    "Terms",
                    "Vendors"}, tableName, true)) {
                return StringUtils.format("Hard delete is not supported for this table. To perform a soft delete, set the 'Active' column to false.", tableName);
            }
            // Checked only when the first list did not match; for example, TaxRates yields
            // "TaxRates table does not support DELETE operation."
            if (StringUtils.contains(new String[]{
                    "ExchangeRates",
                    "RecurringCreditMemoTransactions",
                    "RecurringCreditMemoTransactionsLineItems",
                    "RecurringDepositTransactionsLineItems",
                    "RecurringEstimateTransactions",
                    "RecurringEstimateTransactionsLineItems",
                    "RecurringInvoiceTransactions",
                    "RecurringInvoiceTransactionsLineItems",
                    "RecurringJournalEntryTransactions",
                    "RecurringJournalEntryTransactionsLineItems",
                    "RecurringPurchaseTransactions",
                    "RecurringPurchaseTransactionsLineItems",
                    "RecurringRefundReceiptTransactions",
                    "RecurringRefundReceiptTransactionsLineItems",
                    "RecurringSalesReceiptTransactions",
                    "RecurringSalesReceiptTransactionsLineItems",
                    "RecurringTransferTransactions",
                    "RecurringVendorCreditTransactions",
                    "RecurringVendorCreditTransactionsLineItems",
                    "TaxAgency",
                    "TaxCodes",
                    "TaxRates"}, tableName, true)) {
                return StringUtils.format("{0} table does not support DELETE operation.", tableName);
            }
        } else if (operation == OperationType.UPDATE) {
            String tableName = statement.getUpdate().getTable().getName();
            // Same names as the second DELETE list, so those tables are refused for both DELETE
            // and UPDATE; tables only in the first DELETE list, such as Customers, pass UPDATE.
            if (StringUtils.contains(new String[]{
                    "ExchangeRates",
                    "RecurringCreditMemoTransactions",
                    "RecurringCreditMemoTransactionsLineItems",
                    "RecurringDepositTransactionsLineItems",
                    "RecurringEstimateTransactions",
                    "RecurringEstimateTransactionsLineItems",
                    "RecurringInvoiceTransactions",
                    "RecurringInvoiceTransactionsLineItems",
                    "RecurringJournalEntryTransactions",
                    "RecurringJournalEntryTransactionsLineItems",
                    "RecurringPurchaseTransactions",
                    "RecurringPurchaseTransactionsLineItems",
                    "RecurringRefundReceiptTransactions",
                    "RecurringRefundReceiptTransactionsLineItems",
                    "RecurringSalesReceiptTransactions",
                    "RecurringSalesReceiptTransactionsLineItems",
                    "RecurringTransferTransactions",
                    "RecurringVendorCreditTransactions",
                    "RecurringVendorCreditTransactionsLineItems",
                    "TaxAgency",
                    "TaxCodes",
                    "TaxRates"}, tableName, true)) {
                return StringUtils.format("{0} table does not support UPDATE operation.", tableName);
            }
        } else if (operation == OperationType.INSERT) {
            String tableName = statement.getInsert().getTable().getName();
            // Only ExchangeRates is refused for INSERT, matched with isEqual rather than contains.
            if (StringUtils.isEqual("ExchangeRates", tableName)) {
                return StringUtils.format("{0} table does not support INSERT operation.", tableName);
            }
        }
        // Null means no rule matched, as for UPDATE on Customers or INSERT on TaxRates.
        return null;
    }
}
