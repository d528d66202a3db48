package BelviLin;

/** qbippSendEstimate, qbippSendSalesReceipt, qbippSendPurchaseOrder, qbippSendCreditMemo: {Entity}Id, SendTo (optional). */
public class SendDocumentOperation extends EntityActionOperation {
	@Override
	public void execute(RequestContext ctx) throws ReportException2 {
		String operation = required(ctx, "operationname");
		send(ctx, operation.substring(operation.indexOf("Send") + 4));
	}
}
