/*
 * Receives a response as streamed bytes and feeds it to one of three parsers: JSON or XML for
 * HTTP, and a query-response parser otherwise. It then handles each parsed row by advancing a page
 * counter, filling in line ids, and pushing the row on. The constructor picks the parser, reads
 * the limit, chunk size, page and line-key settings from the request config, and registers itself
 * as the collector's listener. onTransfer accumulates chunks and feeds them, keeping exceptions in
 * lastError. Rows come back through onRow or onRows, and once the result window is wide enough,
 * the next page is requested once through the request's PageProvider object.
 */
package BelviLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class PagedResultHandler implements ConfigSource,
		QueryCallback {
	private RequestContext request = null;

	private XmlResultParser xmlWriter = null;

	private JsonResultParser jsonWriter = null;

	private QboResponseParser queryWriter = null;

	private ReportException2 lastError = null;

	private ByteAccumulator decoder = new ByteAccumulator();

	/**
	 * Offset just past the current result window, startposition plus maxresults; it is passed to
	 * requestPage as the next start.
	 */
	private int endPosition = 0;

	/**
	 * Stays zero until a row carries a non-zero maxresults, so the window is recomputed for every
	 * row until then.
	 */
	private int maxResults = 0;

	/**
	 * Smallest maxResults that triggers a next-page request; 500 unless chunksize is configured.
	 */
	private int chunkSize = 500;

	/**
	 * Starts from the configured page and advances per row, or per change of id when a line key is
	 * set.
	 */
	private int pageNumber = 0;

	/**
	 * Values below 1, including the default -1, mean further pages are requested without a cap.
	 */
	private int limit = -1;

	private int totalLimit = -1;

	/**
	 * Highest line id seen for the current id; it is reset to zero whenever the id changes.
	 */
	private int maxLineId = 0;

	/**
	 * Sum of the byte lengths of the chunks received, not a count of rows.
	 */
	private int recordCount = 0;

	/**
	 * Id of the previous row; comparing against it makes pageNumber advance only when the id
	 * changes.
	 */
	private String lastId = "";

	private String lineKey = "";

	/**
	 * Set after the first next-page request and never cleared here, so each handler makes at most
	 * one request.
	 */
	private boolean pageRequested = false;

	public PagedResultHandler(RequestContext requestContext, 
			String itemRootPath, 
			String rootTagPath,
			String batchRootPath,
            XmlRequestBuilder.ResponseCollector collector,
			Hashtable params,
			Hashtable protocolResponse,
			boolean isHttpProtocol, String inputFormat) throws ReportException2 {
		request = requestContext;
		recordCount = 0;
		
		// Only the HTTP path builds a JSON or XML parser and reads limit, chunksize, page and
		// linekey; the other path only gives its parser paths and tag names.
		if (isHttpProtocol) {
			String v = collector.connection.getContentType();
			if (inputFormat.equals("json")) {
				jsonWriter = new JsonResultParser(requestContext);
				jsonWriter.setStreaming(true);
				jsonWriter.setStrict(false);
				jsonWriter.setFlatten(false);
				jsonWriter.setMode(JsonResultParser.DEFAULT_MODE);
				jsonWriter.setProtocolResponse(protocolResponse);
				// The connection's content type is kept only if it mentions json; otherwise
				// application/json is used.
				v = StringUtils.contains(v, "json", true) ? v: "application/json";
				jsonWriter.setContentType(v);
				jsonWriter.setListener(this);
				if (!StringUtils.isEmpty(requestContext.getConfig("pushonaggregate"))) {
					jsonWriter.setPushPath(itemRootPath + "/" + requestContext.getConfig("pushonaggregate"));
				}
				jsonWriter.configure(params, itemRootPath, true);
			} else {
				xmlWriter = new XmlResultParser(requestContext);
				xmlWriter.setStreaming(true);
				xmlWriter.setValidate(false);
				xmlWriter.setMode(XmlResultParser.DEFAULT_MODE);
				xmlWriter.setProtocolResponse(protocolResponse);
				xmlWriter.setStrict(false);
				xmlWriter.setListener(this);
				v = StringUtils.contains(v, "xml", true) ? v: "application/xml";
				xmlWriter.setContentType(v);
				if (!StringUtils.isEmpty(requestContext.getConfig("pushonaggregate"))) {
					ArrayList<String> pushOnPaths = new ArrayList<String>();
					pushOnPaths.add(itemRootPath + "/" + requestContext.getConfig("pushonaggregate"));
					// XML pushes on both the aggregate element and its GroupLineDetail/Line
					// children, while JSON gets only the aggregate path.
					pushOnPaths.add(itemRootPath + "/" + requestContext.getConfig("pushonaggregate") + "/GroupLineDetail/Line");
					xmlWriter.setPushPaths(pushOnPaths);
				}
				xmlWriter.configure(params, itemRootPath, true);
			}

			// limit, chunksize and page
			if (!(StringUtils.isEmpty(requestContext.getConfig("limit")))
					&& limit == -1) {
				// limit is still -1 at this point, so any configured value is taken.
				limit = StringUtils.toInt(requestContext.getConfig("limit"));
			}

			if (!StringUtils.isEmpty(requestContext.getConfig("chunksize"))) {
				chunkSize = StringUtils.toInt(requestContext.getConfig("chunksize"));
			}

			if (!StringUtils.isEmpty(requestContext.getConfig("page"))) {
				pageNumber = StringUtils.toInt(requestContext.getConfig("page"));
			}

			if (!StringUtils.isEmpty(requestContext.getConfig("linekey"))) {
				// Stored lower-cased, and processRecord looks up and sets row values under this
				// lower-cased name.
				lineKey = requestContext.getConfig("linekey").toLowerCase();
			}
			
		} else {
			queryWriter = new QboResponseParser(requestContext);
			queryWriter.setPaths(rootTagPath, batchRootPath);
			
			if (!StringUtils.isEmpty(requestContext.getConfig("pushonaggregate"))) {
				queryWriter.setCollectionIdTag(requestContext.getConfig("pushonaggregate"));
			}
			
			if (!StringUtils.isEmpty(requestContext.getConfig("linekey"))) {
				queryWriter.setLineIdTag(requestContext.getConfig("linekey"));
			}
		}
        // The listener is registered after the parser exists, so transfer callbacks never find all
        // three parsers missing.
        collector.setListener(this);
	}

	public ReportException2 getLastError() {
		return lastError;
	}

	/**
	 * Starts whichever of the three parsers the constructor created.
	 */
	public void startRequest() throws ReportException2 {

		if (jsonWriter != null) {
			jsonWriter.start();
		} else if (xmlWriter != null) {
			xmlWriter.start();
		} else {
			queryWriter.start();
		}
	}

	public int getRecordCount() {
		return recordCount;
	}

	public boolean isPageRequested() {
		return pageRequested;
	}

	@Override
	public void onConnected(int statusCode, String description) {
		// nothing to do
	}

	@Override
	public void onConnectionStatus(String connectionEvent, int statusCode, String description) {
		// nothing to do
	}

	@Override
	public void onDisconnected(int statusCode, String description) {
		// nothing to do
	}

	@Override
	public void onEndTransfer(int direction) {
		// nothing to do
	}

	@Override
	public void onError(int errorCode, String description) {
		// nothing to do
	}

	@Override
	public void onLog(int logLevel, String message, String logType) {
	}

	@Override
	public void onHeader(String name, String value) {
	}

	@Override
	public void onRedirect(String location, boolean[] accept) {
	}

	@Override
	public void onSslServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status,
			boolean[] accept) {
	}

	@Override
	public void onSslStatus(String message) {
	}

	@Override
	public void onSetCookie(String name, String value, String expires, String domain,
			String path, boolean secure) {
	}

	@Override
	public void onStartTransfer(int direction) {
	}

	@Override
	public void onStatus(String httpVersion, int statusCode, String description) {
	}

	@Override
	public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] buf) {
		// Only transfers in direction 1 are handled; all others are ignored.
		if (direction == 1) {
			try {
				// The chunk is added to the accumulator, and the accumulator's buffer, not just
				// the new chunk, is what gets fed.
				decoder.append(buf);
				recordCount += buf.length;
				if (jsonWriter != null) {
					jsonWriter.feed(decoder.getBuffer());
				} else if (xmlWriter != null) {
					xmlWriter.feed(decoder.getBuffer());
				} else {
					queryWriter.feed(decoder.getBuffer());
				}
			} catch (ReportException2 e) {
				// Exceptions from feeding are stored for getLastError instead of leaving this
				// callback.
				lastError = e;
			}
		}
	}

	@Override
	public void onRow(RequestContext context) throws ReportException2 {
		processRecord(context);
	}

	@Override
	public void onRows(ArrayList<ResultRow> queryResult) throws ReportException2 {
		for (ResultRow row : queryResult) {
			// The request's single row is reset and refilled for each result, so processRecord
			// reads each result through request.getRow().
			request.getRow().reset(true);
			request.getRow().setColumns(row.getColumns());
			request.getRow().setValues(row.getValues());
			processRecord(request);
		}
	}

	private void processRecord(RequestContext context) throws ReportException2 {
		// Without a line key, every row advances pageNumber by one.
		if (StringUtils.isEmpty(lineKey)) {
			pageNumber++;
		} else {
			String id = null;
			// do page logic
			id = request.getRow().getValue("id");
			// Consecutive rows with the same id stay on one page: ids A, A, B advance pageNumber
			// twice and reset maxLineId at each new id.
			if (!StringUtils.isEmpty(id)) {
				if (!lastId.equals(id)) {
					pageNumber++;
					lastId = id;
					maxLineId = 0;
				}
			}

			// linekey logic
			String lineId = null;
			// A GroupLineDetail line id takes precedence over the line-key column. Whichever is
			// used must parse as an integer, or NumberFormatException leaves this method.
			if (!StringUtils.isEmpty(request.getRow().getValue("line_grouplinedetail_line_id"))) {
				lineId = request.getRow().getValue("line_grouplinedetail_line_id");
				int currentId = Integer.parseInt(lineId);
				if (currentId > maxLineId) {
					maxLineId = currentId;
				}
			} else {
				if (!StringUtils.isEmpty(request.getRow().getValue(lineKey))) {
					lineId = request.getRow().getValue(lineKey);
					int currentId = Integer.parseInt(lineId);
					if (currentId > maxLineId) {
						maxLineId = currentId;
					}
				} else {
					// Rows without an id are numbered after the highest id seen: after line ids 3
					// and 2, a blank row gets 4, written under the line key.
					maxLineId++;
					lineId = "" + maxLineId;
					context.setValue(lineKey, lineId);
				}
			}
		}

		// The window is fixed by the first row that gives a non-zero maxresults: startposition 100
		// and maxresults 500 give endPosition 600.
		if (maxResults == 0) {
			int startPosition = 0;
			if (!StringUtils.isEmpty(context.getRow().getValue("maxresults"))) {
				maxResults = StringUtils.toInt(context.getRow().getValue("maxresults"));
			}
			if (!StringUtils.isEmpty(context.getRow().getValue("startposition"))) {
				startPosition = StringUtils.toInt(context.getRow()
						.getValue("startposition"));
			}
			endPosition = startPosition + maxResults;
		}

		if (xmlWriter != null) {
			// replace "null" strings with real null values
			if (context.getRow().hasValues()) {
				Vector values = context.getRow().getValues();
				for (int i = 0; i < values.size(); i++) {
					if ((values.get(i) != null) && (values.get(i).equals("null"))) {
						// Removing and reinserting at the same index keeps the vector size, so
						// later indexes stay aligned with their columns.
						values.removeElementAt(i);
						values.add(i, null);
					}
				}
			}
		}

		// A page is requested only when none is pending and either limit is below 1 or both
		// pageNumber and endPosition are below it. With limit 1000, pageNumber 5 and endPosition
		// 600, it proceeds.
		if ((!pageRequested) && ((pageNumber < limit && endPosition < limit) || (limit < 1))) {
			// Only a window at least chunkSize wide triggers the request; maxresults 500 qualifies
			// under the default chunk size.
			if (maxResults >= chunkSize) {
				((PageProvider) this.request.getObject("PageProvider")).requestPage(
						StringUtils.fromInt(endPosition));
				pageRequested = true;
			}
		}
		// The row is pushed whether or not a page was requested.
		context.pushRow();

	}

}
