package BelviLin;

/** Logs each statement's database, user, time and outcome. */
class QueryMonitor {
	private final ClientCallback log;

	public QueryMonitor(ClientCallback log) {
		this.log = log;
	}

	public void report(String protocol, String database, String provider, String user, long millis, boolean succeeded) {
		log.log(2, "", Messages.format("{0} {1} by {2}: {3} ({4} ms).", protocol, database, user, succeeded ? "done" : "failed", millis));
	}
}
