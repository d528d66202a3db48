package BelviLin;

/** qbippVoidPayment: PaymentId, SyncToken. */
public class VoidPaymentOperation extends EntityActionOperation {
	@Override
	public void execute(RequestContext ctx) throws ReportException2 { post(ctx, "/payment?operation=update&include=void", voidBody(ctx, "PaymentId", true)); }
}
