package BelviLin;

/** qbippVoidInvoice: InvoiceId, SyncToken. */
public class VoidInvoiceOperation extends EntityActionOperation {
	@Override
	public void execute(RequestContext ctx) throws ReportException2 { post(ctx, "/invoice?operation=void", voidBody(ctx, "InvoiceId", false)); }
}
