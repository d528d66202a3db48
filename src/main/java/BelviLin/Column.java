package BelviLin;

/** A column of a server result set: its name, MySQL type code and the parts of its column definition. */
class Column {
	final String name, table, database;
	final int type, length, flags, decimals;

	public Column(String name, int type) {
		this(name, type, "", "", type == 253 ? 1024 : 21, 0, 0);
	}

	public Column(String name, int type, String table, String database, int length, int flags, int decimals) {
		this.name = name;
		this.type = type;
		this.table = table == null ? "" : table;
		this.database = database == null ? "" : database;
		this.length = length;
		this.flags = flags;
		this.decimals = decimals;
	}

	public String getName() {
		return name;
	}

	/** The MySQL type code (1 tiny, 3 long, 5 double, 8 longlong, 10 date, 12 datetime, 253 varchar...). */
	public int getType() {
		return type;
	}
}
