/*
 * Base for table processors: built from a connection, it reads labels, then sets option ON, then
 * reads the schema and statistics, each through its own reader; the no-argument form leaves schema
 * and stats unset.
 */
package BelviLin;

import java.util.ArrayList;

abstract class AbstractTableProcessor extends Node
{

	protected AbstractTableProcessor()
	{
		super(null);
	}

	protected AbstractTableProcessor(DbConnection connection) throws Exception
	{
		super(null);
		// labels is already an empty list here, because field initializers run right after
		// super(null) returns.
		LabelReader t1 = new LabelReader(connection, labels);
		t1.read();
		connection.setOption("ON");
		SchemaReader t2 = new SchemaReader(connection);
		t2.read();
		schema = t2.result();
		StatsReader t3 = new StatsReader(connection);
		t3.read();
		stats = t3.result();
	}

	@Override
	public void accept(Visitor v) throws Exception
	{
	}

	protected TableSchema schema;
	protected ArrayList<String> labels = new ArrayList<String>();
	protected ArrayList<String> aliases = new ArrayList<String>();
	protected TableStats stats;
}
