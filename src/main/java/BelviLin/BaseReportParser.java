package BelviLin;

import java.util.ArrayList;
import java.util.Vector;
import java.util.function.Consumer;

/**
 * Reads a JSON report as a stream of tokens. Each object member gives startToken(name), then its value (a scalar sets
 * value; an object or array gives startToken("{"|"["), its content and endToken("}"|"]")), then endToken(name). An array
 * element gives its content the same way, a scalar element endToken(""). Paths are kept in buffer ("/json/Columns/Column").
 * The base reads the columns (under the column path: ColTitle into headers, the column's properties into the context's
 * output row for the listener's onColumn); from the row path on, jsonMode is set and a subclass reads the rows.
 */
public class BaseReportParser {
	protected RequestContext context;
	protected ReportException2 error;
	protected boolean jsonMode, inObject, inArray, valueOpen;
	protected Vector<String> headers = new Vector<>();
	protected int columnPos = -1;
	protected String value, pendingName, matchPattern, format;
	protected String columnPath = "", titlePath = "", rowPath = "";
	protected PathBuffer buffer = new PathBuffer();
	protected ParserState parserState = new ParserState();
	protected Consumer<String> valueSink = path -> {};
	protected ColumnBuilder metaBuilder = new ColumnBuilder();
	/** The ColType of the last column read; the columns nested in a column group start with it. */
	protected String[] metaEntry;
	protected ColumnSink listener, rowConsumer;
	private String text;
	private int at;

	public BaseReportParser(RequestContext context) {
		this.context = context;
	}

	/** The element names of the current path. */
	protected static class PathBuffer {
		private final ArrayList<String> names = new ArrayList<>();

		public void push(String name) { names.add(name); }
		public void pop() { if (!names.isEmpty()) names.remove(names.size() - 1); }
		public void clear() { names.clear(); }
		@Override
		public String toString() { return "/json" + (names.isEmpty() ? "" : "/" + String.join("/", names)); }
	}

	/** The open objects and arrays ("{" or "[") and the kind of the last value read: 0 object, 1 array, 2 scalar. */
	protected static class ParserState {
		private final ArrayList<String> open = new ArrayList<>();
		private int kind;

		public int depth() { return open.size(); }
		public String tokenAt(int i) { return i >= 0 && i < open.size() ? open.get(i) : ""; }
		public int currentKind() { return kind; }
	}

	/** The properties of the column being read; finish() marks them complete, finishMeta() hands them on once. */
	protected static class ColumnBuilder {
		private final ResultRow row = new ResultRow();
		private boolean complete;

		public void reset() { row.reset(); complete = false; }
		public void add(String[] entry) { if (entry != null) row.put(entry[0], entry[1]); }
		public void finish() { complete = true; }
	}

	public void setFormat(String format) { this.format = format; }
	public void setColumnPath(String path) { columnPath = path; }
	public void setTitlePath(String path) { titlePath = path; }
	public void setRowPath(String path) { rowPath = path; }
	public void setIdPath(String pattern) { matchPattern = pattern; }
	public void setListener(ColumnSink listener) { this.listener = listener; rowConsumer = listener; }

	public void begin() {
		headers.clear();
		buffer.clear();
		parserState = new ParserState();
		metaBuilder.reset();
		error = null;
		jsonMode = false;
		columnPos = -1;
	}

	public void parse(String json) throws ReportException2 {
		text = json == null ? "" : json;
		at = 0;
		try {
			readValue();
		} catch (IllegalStateException | IndexOutOfBoundsException | NumberFormatException e) {
			throw ErrorFactory.create(327685, ErrorCategory.DATA_SOURCE, "The report is not valid JSON: {0}", e.getMessage());
		}
		finish();
	}

	public void finish() throws ReportException2 {
		if (error != null) {
			throw error;
		}
	}

	public void startToken(String token) {
		inObject = token.equals("{");
		inArray = token.equals("[");
		if (!inObject && !inArray) {
			buffer.push(token);
			jsonMode = jsonMode || !rowPath.isEmpty() && StringUtils.startsWith(buffer.toString(), rowPath, true);
		}
		value = null;
	}

	public void endToken(String token) {
		String path = buffer.toString();
		if (token.equals("}") && path.equalsIgnoreCase(columnPath)) {
			try {
				metaBuilder.finish();
				finishMeta();
			} catch (ReportException2 e) {
				error = e;
			}
		} else if (!token.isEmpty() && !token.equals("]") && !token.equals("}")) {
			if (parserState.currentKind() == 2) {
				recordColumn(path, value);
			}
			buffer.pop();
		}
	}

	/** Records a scalar under the column path: ColTitle as the column's name (and header), others by their lower-case path. */
	protected void recordColumn(String path, String value) {
		if (!StringUtils.startsWith(path, columnPath + "/", true)) {
			return;
		}
		String key = path.substring(columnPath.length() + 1).toLowerCase().replace('/', '.');
		if (path.equalsIgnoreCase(titlePath)) {
			headers.add(value == null ? "" : value);
			metaBuilder.add(new String[] {"columnname", value});
		} else if (key.equals("coltype")) {
			metaEntry = new String[] {key, value};
			metaBuilder.add(metaEntry);
		} else {
			metaBuilder.add(new String[] {key.contains(".") ? key + "#" : key, value});
		}
	}

	/** Hands a complete column to the listener (its properties in the context's output row), once. */
	protected void finishMeta() throws ReportException2 {
		if (!metaBuilder.complete || !metaBuilder.row.hasValues()) {
			return;
		}
		ResultRow out = context.getOutput();
		out.reset();
		StringUtils.copyValues(metaBuilder.row, out, true);
		metaBuilder.reset();
		if (listener != null) {
			listener.onColumn(context);
		}
		out.reset();
	}

	// ---- the JSON reader

	private void readValue() {
		char c = skip();
		if (c == '{' || c == '[') {
			boolean object = c == '{';
			String open = String.valueOf(c);
			at++;
			startToken(open);
			parserState.open.add(open);
			boolean first = true;
			while (skip() != (object ? '}' : ']')) {
				if (!first && text.charAt(at++) != ',') {
					throw new IllegalStateException("',' expected at " + (at - 1));
				}
				first = false;
				if (object) {
					skip();
					String name = readString();
					if (skip() != ':') {
						throw new IllegalStateException("':' expected at " + at);
					}
					at++;
					pendingName = name;
					startToken(name);
					readValue();
					pendingName = name;
					endToken(name);
				} else {
					pendingName = "";
					readValue();
					if (parserState.kind == 2) {
						endToken("");
					}
				}
			}
			at++;
			endToken(object ? "}" : "]");
			parserState.open.remove(parserState.open.size() - 1);
			parserState.kind = object ? 0 : 1;
			return;
		}
		if (c == '"') {
			value = readString();
		} else {
			int start = at;
			while (at < text.length() && ",}] \t\r\n".indexOf(text.charAt(at)) < 0) {
				at++;
			}
			value = text.substring(start, at);
			if (value.isEmpty()) {
				throw new IllegalStateException("value expected at " + start);
			}
			value = value.equals("null") ? null : value;
		}
		parserState.kind = 2;
	}

	private char skip() {
		while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
			at++;
		}
		if (at >= text.length()) {
			throw new IllegalStateException("unexpected end");
		}
		return text.charAt(at);
	}

	private String readString() {
		if (text.charAt(at) != '"') {
			throw new IllegalStateException("'\"' expected at " + at);
		}
		StringBuilder b = new StringBuilder();
		for (at++; at < text.length() && text.charAt(at) != '"'; at++) {
			char c = text.charAt(at);
			if (c == '\\') {
				c = text.charAt(++at);
				if (c == 'u') {
					c = (char) Integer.parseInt(text.substring(at + 1, at + 5), 16);
					at += 4;
				} else {
					c = "\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(c));
				}
			}
			b.append(c);
		}
		at++;
		return b.toString();
	}
}
