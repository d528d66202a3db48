package BelviLin;

/** ONLINETESTCONNECTION: reads CompanyInfo; emits one row with Success=true. */
public class TestConnectionOperation extends ReportFetcherBase implements BatchAware {
	@Override
	public void execute(RequestContext context) throws ReportException2 {
		init(context);
		requestData.put("entityname", "CompanyInfo");
		requestData.put("query", "SELECT * FROM CompanyInfo");
		context.executeRequest(lock.resolve("qbippGetObject"), requestData);
		context.setValue("Success", "true");
		context.commitRow();
	}
}
