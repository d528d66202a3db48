package BelviLin;

/** Listener of LogListenerForwarder: LogEvents under on* names. */
public interface LogEventSink {
	void onCode(int code, String message);

	void onList(String severity, String category, String username, String[] columns);

	void onText(String query);
}
