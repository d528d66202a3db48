/*
 * Adapts sink callbacks to a progress tracker: only writeBlob does anything, passing progress and
 * total to the listener when one is set; every other callback is an empty no-op.
 */
package BelviLin;

class TransferListenerAdapter implements ResultSink {

	ProgressTracker listener;

	public TransferListenerAdapter(ProgressTracker listener) {
		this.listener = listener;
	}

	@Override
	public void writeBlob(byte[] channelIdentifier, String message, long progress, int total) {
		if (listener != null)
			listener.update(progress, total);
	}

	@Override
	public void writeNames(String[] columns, final boolean[] channelIdentifier) {

	}

	@Override
	public void writeCount(final int statusCode) {
	}

	@Override
	public void writeRecord(String channelIdentifier, int pos, int length, String value, boolean[] flags) {
	}

	@Override
	public void writeFlags(int channelIdentifier, boolean[] flags) {
	}
}
