package BelviLin;

/** Events of the EventForwarder component (CertificateHolder). */
public interface CertificateSource {
	void reportStatus(String module, String procedure, int code, String description);

	void reportInfo(String module, String procedure, String description);

	void reportDone();

	void reportError(String module, String procedure, int code, String description);

	void reportCode(int code, String description);

	void reportPair(String name, String value);

	void reportDetail(String module, String procedure, String name, String value);

	void reportNotice(String module, String procedure, String description);

	void reportWarning(String module, String procedure, String description);

	void reportText(String text);

	void reportRecord(String module, String procedure, String name, String value);

	void reportFailure(int frame, String module, int id, String subtype, String detail, String value, String help, int code);
}
