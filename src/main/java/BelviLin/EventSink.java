package BelviLin;

/** Listener of EventForwarder (the events of CertificateSource under on* names). */
public interface EventSink {
	void onStatus(String module, String procedure, int code, String description);

	void onInfo(String module, String procedure, String description);

	void onDone();

	void onError(String module, String procedure, int code, String description);

	void onCode(int code, String description);

	void onPair(String name, String value);

	void onDetail(String module, String procedure, String name, String value);

	void onNotice(String module, String procedure, String description);

	void onWarning(String module, String procedure, String description);

	void onText(String text);

	void onRecord(String module, String procedure, String name, String value);

	void onFailure(int frame, String module, int id, String subtype, String detail, String value, String help, int code);
}
