/*
 * Maps a function name to a new operation object that implements BatchAware, and raises a
 * data-source error for any name it does not know. Only exact, case-sensitive names that start
 * with qbipp are matched. Each call builds a fresh instance, and the four one-line methods at the
 * end are aliases for the same lookup.
 */
package BelviLin;

public class OperationFactory {

    public BatchAware resolveOperation(String functionName) throws ReportException2 {

        //Check for qbipp functions
        BatchAware operation = null;
        // Names without the qbipp prefix skip the whole table and reach the error below; a null
        // name fails here with NullPointerException.
        if (functionName.startsWith("qbipp")) {

            if (functionName.equals("qbippAddObject")) {
                operation = new EntityPostRequest();
            } else if (functionName.equals("qbippUpdateJsonObject")) {
                operation = new EmployeeUpdateOperation();
            } else if (functionName.equals("qbippAddJsonObject")) {
                operation = new TaxCodeUpdateOperation();
            } else if (functionName.equals("qbippAuth")) {
                operation = new OAuthAuthorizer();
            } else if (functionName.equals("qbippDeleteObject")) {
                operation = new EntityDeleteOperation();
            } else if (functionName.equals("qbippDisconnect")) {
                operation = new DisconnectOperation();
            } else if (functionName.equals("qbippGetObject")) {
                operation = new QueryRequestHandler();
            } else if (functionName.equals("qbippGetUserAuthorizationURL")) {
                operation = new AuthorizationUrlOperation();
            } else if (functionName.equals("qbippUpdateObject")) {
                operation = new BatchXmlRequest();
            }  else if (functionName.equals("qbippUploadAttachment")) {
                operation = new AttachmentUploader();
            } else if (functionName.equals("qbippDownloadAttachment") ||
                    functionName.equals("qbippDownloadNote")) {
                // Two names map to one class here, as do the four send names below; the created
                // object receives no hint of which name was used.
                operation = new AttachmentDownloadTask();
            } else if(functionName.equals("qbippDownloadPDF")) {
                operation = new DownloadPdfOperation();
            } else if(functionName.equals("qbippVoidInvoice")) {
                operation = new VoidInvoiceOperation();
            } else if(functionName.equals("qbippSendInvoice")) {
                operation = new SendInvoiceOperation();
            } else if(functionName.equals("qbippSendEstimate") ||
                               functionName.equals("qbippSendSalesReceipt") ||
                               functionName.equals("qbippSendPurchaseOrder") ||
                               functionName.equals("qbippSendCreditMemo")) {
                operation = new SendDocumentOperation();
            } else if(functionName.equals("qbippVoidBillPayment")) {
                operation = new VoidBillPaymentOperation();
            } else if (functionName.equals("qbippVoidPayment")) {
                operation = new VoidPaymentOperation();
            } else if (functionName.equals("qbippVoidSalesReceipt")) {
                operation = new SalesReceiptVoidTask();
            }
        }

        // Reached both by unknown qbipp names and by names without the prefix; the message carries
        // the name that failed.
        if (operation == null)
            throw ErrorFactory.create(327682, ErrorCategory.DATA_SOURCE,
                    "Unable to resolve an operation for " + functionName + ".");

        return operation;
    }

    public BatchAware resolve(String functionName) throws ReportException2 { return resolveOperation(functionName); }
    public BatchAware getHandler(String functionName) throws ReportException2 { return resolveOperation(functionName); }
    public BatchAware lookup(String functionName) throws ReportException2 { return resolveOperation(functionName); }
    public BatchAware get(String functionName) throws ReportException2 { return resolveOperation(functionName); }
}
