package BelviLin;

/** qbippVoidBillPayment: BillPaymentId, SyncToken. */
public class VoidBillPaymentOperation extends EntityActionOperation {
	@Override
	public void execute(RequestContext ctx) throws ReportException2 { post(ctx, "/billpayment?operation=update&include=void", voidBody(ctx, "BillPaymentId", true)); }
}
