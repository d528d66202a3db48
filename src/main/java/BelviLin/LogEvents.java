package BelviLin;

/** Events of LogListenerForwarder's engine (LogComponentCore). */
public interface LogEvents {
	void reportCode(int code, String message);

	void reportList(String severity, String category, String username, String[] columns);

	void reportText(String query);
}
