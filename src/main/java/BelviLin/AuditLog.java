package BelviLin;

/** Records the user and database statements of each session (passwords masked by the statement's printer). */
class AuditLog {
	private final ClientCallback log;

	public AuditLog(ClientCallback log) {
		this.log = log;
	}

	public void record(String sessionId, String database, StatementInfo info) {
		log.log(1, sessionId, Messages.format("Audit ({0}): {1}", database, info.getSql()));
	}

	public void flush(String sessionId) {
	}
}
