package BelviLin;

interface ClientCallback {
	/** level 0 error, 1 info, 2 detail, 3 trace. */
	void log(int level, String connectionId, String message);
}
