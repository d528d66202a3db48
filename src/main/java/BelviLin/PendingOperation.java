package BelviLin;

public class PendingOperation extends DeferredBatchHandler {
	public PendingOperation(BatchAware op) { super(op); }
}
