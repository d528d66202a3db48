package BelviLin;

/** A reply that sends nothing. */
class EmptyResult implements CountingTask {
	@Override
	public void run() {
	}

	@Override
	public long getCount() {
		return 0;
	}
}
