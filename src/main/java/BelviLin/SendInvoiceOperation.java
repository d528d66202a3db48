package BelviLin;

/** qbippSendInvoice: InvoiceId, SendTo (optional). */
public class SendInvoiceOperation extends EntityActionOperation {
	@Override
	public void execute(RequestContext ctx) throws ReportException2 { send(ctx, "Invoice"); }
}
