package BelviLin;

import java.util.ArrayList;
import java.util.List;

/** Runs a request; the errors it raised are collected (the access token is the connection's OAuthAccessToken). */
public class TokenRefresher {
	private final FetchCallable task;
	private final List<Exception> errors = new ArrayList<>();

	public TokenRefresher(Connection2 connection, FetchCallable task) { this.task = task; }

	public void run() {
		try {
			task.prepareRequest();
		} catch (Exception e) {
			errors.add(e);
		}
	}

	public List<Exception> getErrors() { return errors; }
}
