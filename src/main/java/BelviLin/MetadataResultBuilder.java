package BelviLin;

/** A metadata statement's result, built like a SHOW's (QueryPlanFactory) on the database's connection. */
class MetadataResultBuilder extends NamedConnector {
	public MetadataResultBuilder(MySqlServer server, BaseConnection schema, int columnFlags) {
		this.connection = schema;
	}

	public void setDatabase(String name) {
		setName(name);
	}

	public void setPlanFactory(BaseConnection connection) {
		setConnection(connection);
	}

	public void setRequest(ParsedStatement request) {
		setLabel(request.getStatement().getObjectName());
	}

	public BaseSink build() throws Exception {
		QueryPlanFactory plan = new QueryPlanFactory();
		plan.setName(name);
		plan.setLabel(label);
		plan.setConnection(connection);
		return plan.createPlan();
	}
}
