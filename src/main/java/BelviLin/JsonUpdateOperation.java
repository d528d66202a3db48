package BelviLin;

/** ONLINEJSONUPDATE: the UPDATE's columns posted as JSON for the row of WHERE Id = ... (qbippUpdateJsonObject); input batchsource = SQL of the rows to update in a batch. */
public class JsonUpdateOperation extends ReportFetcherBase implements BatchAware {
	@Override
	public void execute(RequestContext context) throws ReportException2 { runJson(this, context, "qbippUpdateJsonObject", true); }

	/** Puts the statement's columns as property#/propertyvalue# (+ id) and runs the JSON operation. */
	static void runJson(DateValues op, RequestContext context, String operation, boolean update) throws ReportException2 {
		op.init(context);
		for (ResolvedExpression e : op.query.getColumns()) {
			if (e instanceof ColumnPair && ((ColumnPair) e).getAssignment() != null) {
				op.requestData.put("property#", e.getName());
				op.requestData.put("propertyvalue#", ((ColumnPair) e).getAssignment().getString(null));
			}
		}
		if (update) {
			op.requestData.put("id", AttributeFormatter.findValue(op.query.getFilter(), "Id"));
			op.requestData.put("isSimpleUpdate", StringUtils.isEmpty(op.requestData.get("batchsource")) + "");
		}
		context.run(lock.resolve(operation), op.requestData);
	}
}
