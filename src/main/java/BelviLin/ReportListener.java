package BelviLin;

public interface ReportListener {

	/** Callback with result code */
	public void onCode(final int code);

	/** Callback with detailed message */
	public void onMessage(final int code, final String message);

	/** Callback with result flags */
	public void onFlags(final int code, final int flags, final boolean[] options);

	/** Callback with result pair */
	public void onPair(final String headers, final String payload);

	/** Callback with operation details */
	public void onDetail(final int code, final String value, final String mime);

	/** Callback with result metrics */
	public void onMetrics(final int code, final long total, final long detail, final int count);

	/** Callback with result block */
	public void onBlock(final byte[] data, final String name, final String variant, final String format,
			final boolean[] flags);

	/** Callback with result text blocks */
	public void onText(final String text);

	/** Callback with result count */
	public void onCount(final int count);

	/** Callback with result payload */
	public void onPayload(final int code, final long size, final int chunks, final byte[] data);
}
