package BelviLin;

/** An operation run on a RequestContext; the no-argument string getter is spelled differently per operation. */
public interface BatchAware {
	void execute(RequestContext context) throws ReportException2;

	default String getName() { return ""; }
	default String getQueryString() { return getName(); }
	default String getRequestBody() { return getName(); }
	default String getBatchResponse() { return getName(); }
	default String describe() { return getName(); }
	default String getSuffix() { return getName(); }
	default String getRootPath() { return getName(); }
	default String getPrefix() { return getName(); }
	default String getDescription() { return getName(); }
	default String getSummary() { return getName(); }
	default String getEntityName() { return getName(); }
	default String getResult() { return getName(); }
	default String getRequestPath() { return getName(); }
	default String getReportName() { return getName(); }
	default String getBatchName() { return getName(); }
	default String getFilterClause() { return getName(); }
}
