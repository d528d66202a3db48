package BelviLin;

/** Runs the wrapped operation with FROMRECORDCOUNTER set, which the operations wait for before they send anything. */
public class DeferredBatchHandler implements BatchAware {
	private final BatchAware op;

	public DeferredBatchHandler(BatchAware op) { this.op = op; }

	@Override
	public void execute(RequestContext context) throws ReportException2 {
		context.getInputRow().put("FROMRECORDCOUNTER", "true");
		op.execute(context);
	}
}
