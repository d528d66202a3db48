package BelviLin;

interface DatabaseListener {
	void databaseChanged(String database, String table);
}
