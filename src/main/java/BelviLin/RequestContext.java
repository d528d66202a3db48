package BelviLin;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What an operation runs on: the input row, the objects of the connection ("connection", "PageProvider", "stream:*"),
 * and the output row it fills and emits. Emitted rows are collected in rows and go to the sink given to run(), else to
 * the context that ran this one (not for executeRequest, which only returns them).
 */
public class RequestContext implements ReportExecutor {
	private final ResultRow input;
	private final ResultRow output = new ResultRow();
	private HashMap<String, Object> objects = new HashMap<>();
	private final ArrayList<ResultRow> rows = new ArrayList<>();
	private RequestContext parent;
	private ColumnProvider sink;

	public RequestContext() { this(new ResultRow()); }
	public RequestContext(ResultRow input) { this.input = input; }

	@Override
	public ResultRow[] run(BatchAware op, ResultRow row, ColumnProvider sink, ResultRow options) throws ReportException2 {
		if (options != null) {
			StringUtils.copyValues(options, row, false);
		}
		return runChild(op, row, sink, this);
	}

	@Override
	public ResultRow[] executeRequest(BatchAware op, ResultRow row) throws ReportException2 { return runChild(op, row, null, null); }

	private ResultRow[] runChild(BatchAware op, ResultRow row, ColumnProvider sink, RequestContext parent) throws ReportException2 {
		RequestContext child = new RequestContext(row);
		child.objects = objects;
		child.parent = parent;
		child.sink = sink;
		op.execute(child);
		return child.rows.toArray(new ResultRow[0]);
	}

	/** The stored entity (entityname) with this Id, as rows of a query; "The resource was not found" when there is none. */
	public ResultRow[] fetch(IdRequest request, ResultRow row) throws ReportException2 {
		ResultRow query = row.copy();
		query.put("query", "SELECT * FROM " + row.get("entityname") + " WHERE Id = '" + request.id.replace("'", "\\'") + "'");
		ResultRow[] rows = executeRequest(new QueryRequestHandler(), query);
		if (rows.length == 0) {
			throw ErrorFactory.notFound("The resource was not found", null);
		}
		return rows;
	}

	/** Runs the operation again with FROMRECORDCOUNTER set (the batch wrapper does that), its rows going to this context. */
	public void dispatch(BatchAware op, ResultRow row) throws ReportException2 { run(op, row); }
	public void schedule(BatchAware op, ResultRow row) throws ReportException2 { run(op, row); }
	public void addPending(BatchAware op) throws ReportException2 { run(op, input); }

	// values of the input row
	public String getParameter(String name) { return input.get(name); }
	public String getProperty(String name) { return getParameter(name); }
	public String getInput(String name) { return getParameter(name); }
	public String getValue(String name) { return getParameter(name); }
	public String getString(String name) { return getParameter(name); }
	public String getConfig(String name) { return getParameter(name); }
	public String getOption(String name) { return getParameter(name); }
	public String getParam(String name) { return getParameter(name); }
	public String getSetting(String name) { return getParameter(name); }
	public String get(String name) { return getParameter(name); }
	public int getCount(String name) { return input.getCount(name); }
	public String getItem(String name, int i) { return input.getValue(name, i); }

	public ResultRow getInputRow() { return input; }
	public ResultRow getInputData() { return input; }
	public ResultRow getCurrentRow() { return input; }
	public ResultRow getSettings() { return input; }
	public ResultRow getParameters() { return input; }
	public ResultRow getRequestParams() { return input; }
	public ResultRow getRequestData() { return input; }
	public ResultRow getParams() { return input; }
	public ResultRow getProperties() { return input; }
	public ResultRow getOptions() { return input; }
	public ResultRow getParent() { return input; }
	public ResultRow getConnection() { return input; }
	public ResultRow inputRow() { return input; }

	public Object getObject(String name) { return objects.get(name.toLowerCase()); }
	public Object getAttribute(String name) { return getObject(name); }
	public void setObject(String name, Object value) { objects.put(name.toLowerCase(), value); }

	// the output row
	public ResultRow getOutputRow() { return output; }
	public ResultRow getRow() { return output; }
	public ResultRow getContextRow() { return output; }
	public ResultRow getResult() { return output; }
	public ResultRow getOutput() { return output; }
	public ResultRow getTable() { return output; }
	public ResultRow outputRow() { return output; }
	public ResultRow createRow() { return new ResultRow(); }
	public ResultRow newRow() { return new ResultRow(); }

	public void setOutput(String name, String value) { output.put(name, value); }
	public void setParameter(String name, String value) { setOutput(name, value); }
	public void setField(String name, String value) { setOutput(name, value); }
	public void setValue(String name, String value) { setOutput(name, value); }
	public void put(String name, String value) { setOutput(name, value); }
	public void setResult(String name, String value) { setOutput(name, value); }

	/** Emits the output row (if it holds anything) and starts a new one. */
	public void commitRow() throws ReportException2 {
		if (!output.hasValues()) {
			return;
		}
		ResultRow row = output.copy();
		output.reset();
		emit(row);
	}
	public void commit() throws ReportException2 { commitRow(); }
	public void finish() throws ReportException2 { commitRow(); }
	public void complete() throws ReportException2 { commitRow(); }
	public void flush() throws ReportException2 { commitRow(); }
	public void pushRow() throws ReportException2 { commitRow(); }
	public void writeRow() throws ReportException2 { commitRow(); }
	public void nextRow() throws ReportException2 { commitRow(); }

	private void emit(ResultRow row) throws ReportException2 {
		rows.add(row);
		if (sink != null) {
			sink.processRow(row);
		} else if (parent != null) {
			parent.emit(row);
		}
	}

	public ResultRow getResults() { return output; }
}
