package BelviLin;

/** Log events of DelegatingLogger. */
public interface Logger2 {
	void reportError(String source, String message, int severity);

	void reportStatus(int level, String message);

	void reportWarning(String source, String message, int severity);

	void reportInfo(String source, String message);

	void reportDebug(String source, String message);
}
