package BelviLin;

/** What the planner plans for: the query, the request it runs in, and the connection. */
public class PlannerContext {
	final ConstantRow query;
	final RequestContext session;
	final Connection2 connection;

	public PlannerContext(ConstantRow query, RequestContext session, Connection2 connection) {
		this.query = query;
		this.session = session;
		this.connection = connection;
	}
}
