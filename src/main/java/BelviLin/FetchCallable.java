package BelviLin;

import java.util.List;

public interface FetchCallable {
	void prepareRequest() throws ReportException2;
	List<ResultRow> getResults() throws Exception;
}
