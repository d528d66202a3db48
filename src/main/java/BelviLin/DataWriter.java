package BelviLin;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reply -> rows, for JSON and XML replies (JsonResultParser, XmlResultParser, JsonDataWriter and XmlDataWriter are this class).
 * One row per element at the row path (paths walk through JSON arrays; the JSON root is "json"); columns are the leaf paths
 * below it joined by '_' (a repeated element gives several values of one column), XML attributes are path_attribute
 * (bare for the row element). configure() adds values of absolute paths to each row, setProtocolResponse() puts the
 * text of sub-elements into a column, a push path gives one row per element found there, with the parent's fields.
 * Rows go to the handler one by one (in the context's output row), to the listener all at once, and to getRows().
 */
public class DataWriter {
	public static final int DEFAULT_MODE = 0;

	private final RequestContext context;
	private boolean json;
	private char separator = '_';
	private boolean skipEmpty;
	private String rootName = "json";
	private Charset charset = Charset.forName("UTF-8");
	private QueryCallback handler, listener;
	private Hashtable<String, String> extras = new Hashtable<>(), aggregates = new Hashtable<>();
	private final List<String> pushPaths = new ArrayList<>();
	private String[] rootPaths = {};
	private final ResponseBuffer bytes = new ResponseBuffer();
	private final StringBuilder chars = new StringBuilder();
	private final ArrayList<ResultRow> rows = new ArrayList<>();

	/** A JSON value or XML element: name, attributes, text (leaves) and children in order; array marks a JSON array item. */
	static final class Item {
		final String name;
		String text = "";
		boolean array, leaf = true;
		final LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
		final List<Item> children = new ArrayList<>();

		Item(String name) { this.name = name; }
	}

	public DataWriter(RequestContext context, String format) {
		this.context = context;
		setFormat(format);
	}

	public void setFormat(String format) { json = "json".equalsIgnoreCase(format); }
	public void setContentType(String contentType) {
		if (StringUtils.contains(contentType, "json", true) || StringUtils.contains(contentType, "xml", true)) {
			json = StringUtils.contains(contentType, "json", true);
		}
	}
	/** Takes the format from the Content-Type line of raw reply headers. */
	public void setHeaders(String headers) {
		for (String line : headers.split("\r?\n")) {
			if (line.toLowerCase().startsWith("content-type:")) {
				setContentType(line);
			}
		}
	}
	public void setCharset(String name) { charset = Charset.forName(StringUtils.isEmpty(name) ? "UTF-8" : name); }
	public void setSeparator(char separator) { this.separator = separator; }
	public void setSkipEmpty(boolean on) { skipEmpty = on; }
	public void setRootName(String name) { rootName = name; }
	public void setRootPath(String[] paths) { rootPaths = paths; }

	public void setHandler(QueryCallback handler) { this.handler = handler; }
	public void setCallback(QueryCallback handler) { setHandler(handler); }
	public void setMapping(FieldMapping handler) { setHandler(handler); }
	public void setListener(QueryCallback listener) { this.listener = listener; }

	/** extras: absolute path (an attribute as path@name) -> column added to every row; rowPath: the rows' path. */
	@SuppressWarnings("unchecked")
	public void configure(Hashtable extras, String rowPath, boolean addExtras) {
		this.extras = addExtras ? extras : new Hashtable<>();
		rootPaths = new String[] {rowPath};
	}
	/** Absolute path of sub-elements -> column holding their text. */
	@SuppressWarnings("unchecked")
	public void setProtocolResponse(Hashtable aggregates) { this.aggregates = aggregates; }
	public void setPushPath(String path) { pushPaths.add(path); }
	public void setPushPaths(ArrayList<String> paths) { pushPaths.addAll(paths); }

	/** Data is parsed by start(); a streaming reader could fail here, hence the throws. */
	public void feed(byte[] data) throws ReportException2 { bytes.append(data); }
	public void write(char[] buffer, int offset, int length) { chars.append(buffer, offset, length); }

	/** Parses what was fed or written, at the configured row paths. */
	public void start() throws ReportException2 {
		String text = chars.length() > 0 ? chars.toString() : new String(bytes.toByteArray(), charset);
		Item root = read(text);
		for (String path : rootPaths) {
			emit(root, path);
		}
		if (listener != null) {
			listener.onRows(new ArrayList<>(rows));
		}
	}
	public void close() throws ReportException2 { start(); }

	public void parse(String text, String rowPath) throws ReportException2 {
		rootPaths = new String[] {rowPath};
		chars.setLength(0);
		chars.append(text);
		start();
	}

	public ArrayList<ResultRow> getRows() { return rows; }

	private void emit(Item root, String rowPath) throws ReportException2 {
		String path = rowPath.endsWith("/") ? rowPath.substring(0, rowPath.length() - 1) : rowPath;
		for (Item item : select(root, path)) {
			ResultRow common = new ResultRow();
			for (Map.Entry<String, String> e : extras.entrySet()) {
				String[] at = e.getKey().split("@", 2);
				for (Item found : select(root, at[0])) {
					common.put(e.getValue(), at.length > 1 ? StringUtils.nonNull(found.attributes.get(at[1])) : found.text);
				}
			}
			for (Map.Entry<String, String> e : aggregates.entrySet()) {
				if (e.getKey().startsWith(path + "/")) {
					StringBuilder sb = new StringBuilder();
					for (Item found : select(item, item.name + e.getKey().substring(path.length()))) {
						sb.append(json ? toJson(found) : toXml(found));
					}
					common.put(e.getValue(), sb.toString());
				}
			}
			Set<Item> pushed = Collections.newSetFromMap(new IdentityHashMap<>());
			String pushPrefix = "";
			for (String push : pushPaths) {
				if (pushed.isEmpty() && push.startsWith(path + "/")) {
					pushed.addAll(select(item, item.name + push.substring(path.length())));
					pushPrefix = push.substring(path.length() + 1).replace('/', separator) + separator;
				}
			}
			ResultRow row = common.copy();
			addFields(row, item, "", pushed);
			if (pushed.isEmpty()) {
				deliver(row);
			}
			for (Item line : pushed) {
				ResultRow lineRow = row.copy();
				addFields(lineRow, line, pushPrefix, Collections.emptySet());
				deliver(lineRow);
			}
		}
	}

	private void deliver(ResultRow row) throws ReportException2 {
		rows.add(row);
		if (handler != null) {
			context.getOutputRow().reset();
			context.getOutputRow().setColumns(row.getColumns());
			context.getOutputRow().setValues(row.getValues());
			handler.onRow(context);
		}
	}

	private void addFields(ResultRow row, Item item, String prefix, Set<Item> skip) {
		for (Map.Entry<String, String> a : item.attributes.entrySet()) {
			put(row, prefix + a.getKey(), a.getValue());
		}
		for (Item child : item.children) {
			if (skip.contains(child)) {
				continue;
			}
			String name = child.name.isEmpty() ? prefix.substring(0, Math.max(0, prefix.length() - 1)) : prefix + child.name;
			if (name.isEmpty()) {
				continue;
			}
			if (child.leaf) {
				put(row, name, child.text);
			} else {
				addFields(row, child, name + separator, skip);
			}
		}
	}

	private void put(ResultRow row, String name, String value) {
		if (!skipEmpty || !StringUtils.isEmpty(value)) {
			row.put(name + "#", value);
		}
	}

	/** Items at an absolute path; the first step names the root. */
	private static List<Item> select(Item root, String path) {
		String[] steps = path.replaceAll("^/+", "").split("/");
		List<Item> found = new ArrayList<>();
		if (steps[0].equals(root.name)) {
			found.add(root);
		}
		for (int i = 1; i < steps.length && !steps[i].isEmpty(); i++) {
			List<Item> next = new ArrayList<>();
			for (Item item : found) {
				for (Item child : item.children) {
					if (child.name.equals(steps[i])) {
						next.add(child);
					}
				}
			}
			found = next;
		}
		return found;
	}

	private Item read(String text) throws ReportException2 {
		try {
			if (json) {
				JsonReader reader = new JsonReader(text);
				Item root = reader.value(rootName);
				reader.end();
				return root;
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			return fromXml(factory.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(charset))).getDocumentElement());
		} catch (Exception e) {
			throw ErrorFactory.create(262146, ErrorCategory.HTTP, "Invalid {0} reply: {1}", json ? "JSON" : "XML", ErrorUtils.describe(e));
		}
	}

	private static String local(String name) { return name.substring(name.indexOf(':') + 1); }

	private static Item fromXml(Element element) {
		Item item = new Item(local(element.getTagName()));
		NamedNodeMap atts = element.getAttributes();
		for (int i = 0; i < atts.getLength(); i++) {
			if (!atts.item(i).getNodeName().startsWith("xmlns")) {
				item.attributes.put(local(atts.item(i).getNodeName()), atts.item(i).getNodeValue());
			}
		}
		StringBuilder text = new StringBuilder();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				item.children.add(fromXml((Element) n));
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(n.getNodeValue());
			}
		}
		item.leaf = item.children.isEmpty() && item.attributes.isEmpty();
		item.text = item.children.isEmpty() ? text.toString() : text.toString().trim();
		if (!item.leaf && !item.text.isEmpty()) {
			Item value = new Item("");
			value.text = item.text;
			item.children.add(0, value);
		}
		return item;
	}

	/** JSON text as XML: the elements read() makes of it, under a root element rootName. */
	public static String jsonToXml(String text, String rootName) {
		JsonReader reader = new JsonReader(text);
		Item root = reader.value(rootName);
		reader.end();
		return toXml(root);
	}

	private static String toXml(Item item) {
		StringBuilder sb = new StringBuilder("<").append(item.name);
		item.attributes.forEach((k, v) -> sb.append(' ').append(k).append("=\"").append(StringUtils.escapeXml(v)).append('"'));
		sb.append('>');
		for (Item child : item.children) {
			sb.append(child.name.isEmpty() ? StringUtils.escapeXml(child.text) : toXml(child));
		}
		if (item.children.isEmpty()) {
			sb.append(StringUtils.escapeXml(item.text));
		}
		return sb.append("</").append(item.name).append('>').toString();
	}

	private static String toJson(Item item) {
		if (item.leaf) {
			return JsonBuilder.quote(item.text);
		}
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < item.children.size(); i++) {
			Item child = item.children.get(i);
			if (i > 0 && item.children.get(i - 1).name.equals(child.name) && child.array) {
				sb.setLength(sb.length() - 2);
				sb.append(',').append(toJson(child)).append("],");
				continue;
			}
			sb.append(JsonBuilder.quote(child.name)).append(':').append(child.array ? "[" + toJson(child) + "]" : toJson(child)).append(',');
		}
		if (sb.length() > 1) {
			sb.setLength(sb.length() - 1);
		}
		return sb.append('}').toString();
	}

	/** Small JSON reader producing Items: object members become children, array elements repeat their member's name. */
	private static final class JsonReader {
		private final String s;
		private int i;

		JsonReader(String s) { this.s = s; }

		private char next() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
			if (i >= s.length()) {
				throw new IllegalArgumentException("unexpected end");
			}
			return s.charAt(i);
		}

		private void expect(char c) {
			if (next() != c) {
				throw new IllegalArgumentException("'" + c + "' expected at " + i);
			}
			i++;
		}

		void end() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
			if (i < s.length()) {
				throw new IllegalArgumentException("text after the value at " + i);
			}
		}

		Item value(String name) {
			Item item = new Item(name);
			char c = next();
			if (c == '{') {
				i++;
				item.leaf = false;
				if (next() == '}') {
					i++;
					return item;
				}
				do {
					String key = string();
					expect(':');
					members(item, key);
				} while (comma());
				expect('}');
			} else if (c == '"') {
				item.text = string();
			} else {
				int start = i;
				while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
					i++;
				}
				item.text = s.substring(start, i);
				if (item.text.equals("null")) {
					item.text = "";
				} else if (!item.text.matches("true|false|-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) {
					throw new IllegalArgumentException("invalid value at " + start);
				}
			}
			return item;
		}

		/** Adds the value of a member to parent: an array adds one child per element. */
		private void members(Item parent, String key) {
			if (next() != '[') {
				parent.children.add(value(key));
				return;
			}
			i++;
			if (next() == ']') {
				i++;
				return;
			}
			do {
				if (next() == '[') {
					members(parent, key);
				} else {
					Item item = value(key);
					item.array = true;
					parent.children.add(item);
				}
			} while (comma());
			expect(']');
		}

		private boolean comma() {
			if (next() == ',') {
				i++;
				return true;
			}
			return false;
		}

		private String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			for (char c; (c = s.charAt(i++)) != '"';) {
				if (c == '\\') {
					c = s.charAt(i++);
					switch (c) {
						case 'n': sb.append('\n'); break;
						case 't': sb.append('\t'); break;
						case 'r': sb.append('\r'); break;
						case 'b': sb.append('\b'); break;
						case 'f': sb.append('\f'); break;
						case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
						default: sb.append(c);
					}
				} else {
					sb.append(c);
				}
			}
			return sb.toString();
		}
	}

	// Switches of the original component that have nothing to change here: the reply is parsed whole, leniently,
	// without validation, caching or namespaces, and rows always go to the handler or listener set.
	public void setStreaming(boolean on) {}
	public void setStrict(boolean on) {}
	public void setLenient(boolean on) {}
	public void setValidate(boolean on) {}
	public void setFlatten(boolean on) {}
	public void setUseCache(boolean on) {}
	public void setCallbackEnabled(boolean on) {}
	public void setMode(int mode) {}
	public void setBufferSize(int size) {}
	public void setStatusCode(int status) {}
	public void setNamespaces(Hashtable namespaces) {}
}
