package BelviLin;

class TransferListenerAdapter implements TransferListener {

	ProgressTracker listener;

	public TransferListenerAdapter(ProgressTracker listener) {
		this.listener = listener;
	}

	@Override
	public void onProgress(byte[] channelIdentifier, String message, long progress, int total) {
		if (listener != null)
			listener.update(progress, total);
	}

	@Override
	public void onColumns(String[] columns, final boolean[] channelIdentifier) {

	}

	@Override
	public void onStatus(final int statusCode) {
	}

	@Override
	public void onRow(String channelIdentifier, int pos, int length, String value, boolean[] flags) {
	}

	@Override
	public void onRowFlags(int channelIdentifier, boolean[] flags) {
	}
}
