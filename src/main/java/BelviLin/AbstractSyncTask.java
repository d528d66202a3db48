package BelviLin;

abstract class AbstractSyncTask implements CountingTask {
	protected final TaskContext context;

	protected AbstractSyncTask(TaskContext context) {
		this.context = context;
	}

	public abstract long getLength();

	@Override
	public long getCount() {
		return getLength();
	}
}
