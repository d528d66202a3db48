package BelviLin;

/** ONLINEDELETE: deletes the row whose Id the statement gives (input "id", else WHERE Id = ...), after TableOperationValidator. */
public class BatchDeleteOperation extends ReportFetcherBase implements BatchAware {
	@Override
	public void execute(RequestContext context) throws ReportException2 {
		init(context);
		String message = new TableOperationValidator().validateOperation(connection, query, OperationType.DELETE);
		if (message != null) {
			throw ErrorFactory.create(393220, ErrorCategory.SQL, message);
		}
		String id = StringUtils.defaultIfEmpty(requestData.get("id"), AttributeFormatter.findValue(query.getFilter(), "Id"));
		if (StringUtils.isEmpty(id)) {
			throw ErrorFactory.create(393218, ErrorCategory.SQL, "Id must be specified to execute a delete.");
		}
		requestData.put("id", id);
		context.run(lock.resolve("qbippDeleteObject"), requestData);
	}
}
