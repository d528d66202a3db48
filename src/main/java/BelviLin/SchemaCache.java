package BelviLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The server's databases by name (case-insensitive). */
class SchemaCache {
	private final Map<String, SchemaDatabase> databases = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public synchronized SchemaDatabase getDatabase(String name) {
		return name == null ? null : databases.get(name);
	}

	public synchronized void addDatabase(SchemaDatabase database) {
		databases.put(database.getName(), database);
	}

	public synchronized List<SchemaDatabase> getDatabases() {
		return new ArrayList<>(databases.values());
	}

	public SessionFactory createSession(String user) {
		return new SessionFactory(user);
	}
}
