/*
 * Builds a streamed result set from columns and value lists resolved for this connector's name and
 * label.
 */
package BelviLin;

import java.util.Vector;

final class QueryPlanFactory extends NamedConnector
{

	public BaseSink createPlan()
		throws Exception
	{
		Column columns[] = ColumnDefinitions.resolve(name, label);
		Vector vector = ValueLists.build(name, label, connection);
		return new StreamedResultSet(name, columns, vector);
	}
}
