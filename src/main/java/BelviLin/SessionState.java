package BelviLin;

/** A connection's login and current database. */
class SessionState {
	public SchemaConfig config;
	public SchemaDatabase database;
}
