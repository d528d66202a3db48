/*
 * Runs a named operation: it merges defaults and settings into the request data, sets up OAuth on
 * the connection, then executes the entity resolved from the operationname parameter.
 */
package BelviLin;

public class OperationRequestHandler extends ReportFetcherBase implements BatchAware
{

	@Override
	public void execute(RequestContext config) throws ReportException2
	{
		serviceContext = config;
		requestData = config.getRequestData();
		StringUtils.putDefault(requestData, ColumnConstants.PRIMARY, ColumnConstants.SECONDARY);
		StringUtils.copyParameters(config.getSettings(), requestData, false);

		OAuthConfigurator.configure(requestData, (ApiConnection) config.getObject("connection"));

		String entityName = config.getParameter("operationname");
		// Rows from an earlier call are cleared before the executor runs; getResult always returns
		// an empty string.
		rows.clear();
		((ReportExecutor) config).execute(this.lock.resolve(entityName), requestData);
	}

	@Override
	public String getResult()
	{
		return "";
	}
}
