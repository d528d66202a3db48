package BelviLin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A session's prepared statements by id. */
class PreparedStatementRegistry {
	private final Map<Long, PreparedStatementInfo> statements = new ConcurrentHashMap<>();
	private long lastId;

	public synchronized long add(PreparedStatementInfo statement) {
		statements.put(++lastId, statement);
		return lastId;
	}

	public PreparedStatementInfo get(long id) {
		return statements.get(id);
	}

	public void remove(long id) {
		statements.remove(id);
	}
}
