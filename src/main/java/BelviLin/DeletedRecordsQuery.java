/*
 * Sends one change-data GET for an entity since a look-back time, then parses the JSON reply at
 * the configured path. The parser streams rows back through processBatch, which writes them to the
 * context output. When a batch holds 1000 or more rows, processBatch also stores the last row's
 * update time as "rows@next" so a caller can request the next page.
 */
package BelviLin;

import java.util.ArrayList;

public class DeletedRecordsQuery extends XmlRequestBuilder
	implements BatchAware, QueryCallback
{

	@Override
	public void execute(RequestContext context) throws ReportException2 {
		StringBuilder url;
		config = context;
		String table = config.getValue("EntityName");
		String lookBackTime = config.getValue("LookBackTime");
		authorize(true);
		// A custom base URL replaces the default host, and a true useSandbox flag overrides both.
		String hostName = StringUtils.isNullOrEmpty(config.getValue("CustomBaseURL"))?"https://quickbooks.api.intuit.com":config.getValue("CustomBaseURL");
        	if(!StringUtils.isNullOrEmpty(config.getValue("useSandbox"))&&StringUtils.toBoolean(config.getValue("useSandbox"),false)){
        		hostName="https://sandbox-quickbooks.api.intuit.com";
        	}
		// The look-back time is upper-cased before it becomes the changedSince parameter.
		url = new StringBuilder(hostName+"/v3/company/" + (StringUtils.nonNull(config.getValue("realmId")))+"/cdc?entities="+table+"&changedSince="+(StringUtils.nonNull(lookBackTime).toUpperCase()));
		ResponseCollector collector = new ResponseCollector(config, context.getConnection());
		try {  
			String json = sendRequest(collector, "GET", url.toString(),null,null,null,useToken,"application/json");
			JsonResultParser parser = new JsonResultParser(config);
			parser.setLenient(true);
			parser.setUseCache(false);
			parser.setSkipEmpty(false);
			parser.setListener(this);
			parser.setStatusCode(collector.connection.getStatusCode());
			parser.setBufferSize(5000);
			parser.setFormat("json");
			String xPath = config.getValue("getDeletedXPath");
			parser.parse(json, xPath);
		}
		finally {
			// collector.finish runs in finally, so it runs even when the request or the parse
			// throws.
			collector.finish();
		}
	}

	@Override
	public void processBatch(ArrayList<ResultRow> rows)
			throws ReportException2
	{
		boolean isNextConnection = false;
		String lastUpdatedTime = null;
		// A batch of 1000 or more rows is treated as a full page. For example, with exactly 1000
		// rows the last row's MetaData_LastUpdatedTime is stored as "rows@next" on every row
		// written.
		if(rows.size() >= 1000)
		{
			isNextConnection = true;
			lastUpdatedTime = ((ResultRow)rows.get(rows.size() - 1)).get("MetaData_LastUpdatedTime");
		}
		if(rows.size() > 0)
		{
			config.getOutput().setHeaderEnabled(true);
			config.getOutput().setHeaders(((ResultRow)rows.get(0)).getColumns());
		}
		for(ResultRow row : rows){
			// Each row sets its own columns as headers before its values are written.
			config.getOutput().setHeaders(row.getColumns());
			config.getOutput().writeRow(row.getValues());
			if(isNextConnection){
				config.setField("rows@next", lastUpdatedTime);
			}
			config.flush();
		}
	}

	@Override
	public void finish(RequestContext context) {
		
	}

	@Override
	public String describe()
	{
		return null;
	}
	
}
