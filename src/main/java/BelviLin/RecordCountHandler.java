package BelviLin;

public class RecordCountHandler extends DeferredBatchHandler {
	public RecordCountHandler(BatchAware op) { super(op); }
}
