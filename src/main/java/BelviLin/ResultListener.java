package BelviLin;

/** Told of a result source's progress and log lines. */
interface ResultListener {
	void onProgress(int kind, int count, boolean[] cancel);

	void onLog(int level, String message, String source, long timestamp, String category, String detail, String extra);
}
