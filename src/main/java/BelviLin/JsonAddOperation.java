package BelviLin;

/** ONLINEJSONADD: the INSERT's columns posted as JSON (qbippAddJsonObject). */
public class JsonAddOperation extends ReportFetcherBase implements BatchAware {
	@Override
	public void execute(RequestContext context) throws ReportException2 { JsonUpdateOperation.runJson(this, context, "qbippAddJsonObject", false); }
}
