// Stand-in for QuickBooks Online, for tests and the README start; not the real service
package qbo;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/**
 * Entities are nested maps of strings, maps and lists, read from and written to QBO's JSON and XML forms.
 * In XML, keys starting with a lower-case letter (domain, sparse, name, type, bId, code, ...) are attributes and
 * "value" is the element's text, so {"value":"1","name":"Amy"} is both {@code <CustomerRef name="Amy">1</CustomerRef>}
 * and QBO's JSON reference.
 */
final class Data {
	/** Elements QBO repeats, kept as lists even when an XML body has one. */
	static final Set<String> LISTS = Set.of("Line", "LinkedTxn", "CustomField", "TaxLine", "AttachableRef", "TaxRateDetail", "BatchItemRequest", "Error");

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String str(Object v) {
		if (v instanceof Map) return str(((Map<?, ?>) v).get("value"));
		return v == null || v instanceof List ? "" : v.toString();
	}

	static boolean has(Object v) {
		if (v instanceof List) return !((List<?>) v).isEmpty();
		return v instanceof Map && !((Map<?, ?>) v).containsKey("value") ? !((Map<?, ?>) v).isEmpty() : !str(v).isEmpty();
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Object v) {
		return v instanceof List ? (List<Object>) v : v == null ? new ArrayList<>() : new ArrayList<>(List.of(v));
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> sub(Object m, String key) {
		Object v = m instanceof Map ? ((Map<?, ?>) m).get(key) : null;
		return v instanceof Map ? (Map<String, Object>) v : null;
	}

	static Map<String, String> form(String raw) {
		Map<String, String> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int e = kv.indexOf('=');
			if (!kv.isEmpty()) m.put(decode(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : decode(kv.substring(e + 1)));
		}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static QboStandIn.Fault bad(String what) {
		return QboStandIn.invalid("2010", "Request has invalid or unsupported property", what);
	}

	// ---- JSON: objects -> LinkedHashMap, arrays -> ArrayList, numbers and booleans -> their text, null -> left out

	static Object json(String s) {
		int[] p = {0};
		try {
			Object v = value(s, p);
			if (skip(s, p) < s.length()) throw bad("JSON: text after the value at " + p[0]);
			return v;
		} catch (IndexOutOfBoundsException | NumberFormatException e) {
			throw bad("JSON: unexpected end or bad \\u escape");
		}
	}

	private static int skip(String s, int[] p) {
		while (p[0] < s.length() && Character.isWhitespace(s.charAt(p[0]))) p[0]++;
		return p[0];
	}

	private static char next(String s, int[] p) {
		if (skip(s, p) >= s.length()) throw bad("JSON: unexpected end");
		return s.charAt(p[0]++);
	}

	private static Object value(String s, int[] p) {
		char c = next(s, p);
		if (c == '{' || c == '[') {
			Map<String, Object> m = new LinkedHashMap<>();
			List<Object> l = new ArrayList<>();
			char end = c == '{' ? '}' : ']';
			if (skip(s, p) < s.length() && s.charAt(p[0]) == end) {
				p[0]++;
				return end == '}' ? m : l;
			}
			do {
				String k = null;
				if (end == '}' && (next(s, p) != '"' || (k = string(s, p)) == null || next(s, p) != ':')) throw bad("JSON: \"name\": expected at " + p[0]);
				Object v = value(s, p);
				if (k == null) l.add(v);
				else if (v != null) m.put(k, v);
			} while ((c = next(s, p)) == ',');
			if (c != end) throw bad("JSON: '" + end + "' expected at " + (p[0] - 1));
			return end == '}' ? m : l;
		}
		if (c == '"') return string(s, p);
		int from = --p[0];
		while (p[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(p[0])) < 0) p[0]++;
		String w = s.substring(from, p[0]);
		if (!w.matches("true|false|null|-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) throw bad("JSON: unexpected '" + w + "' at " + from);
		return w.equals("null") ? null : w;
	}

	private static String string(String s, int[] p) {
		StringBuilder b = new StringBuilder();
		for (char c; (c = s.charAt(p[0]++)) != '"'; ) {
			if (c != '\\') {
				b.append(c);
			} else if ((c = s.charAt(p[0]++)) == 'u') {
				b.append((char) Integer.parseInt(s.substring(p[0], p[0] += 4), 16));
			} else {
				if ("\"\\/bfnrt".indexOf(c) < 0) throw bad("JSON: bad escape at " + p[0]);
				b.append("\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(c)));
			}
		}
		return b.toString();
	}

	static String toJson(Object v) {
		StringBuilder b = new StringBuilder();
		json(b, "", v);
		return b.toString();
	}

	private static void json(StringBuilder b, String key, Object v) {
		if (v instanceof Map || v instanceof List) {
			boolean obj = v instanceof Map;
			b.append(obj ? '{' : '[');
			String sep = "";
			for (Object o : obj ? ((Map<?, ?>) v).entrySet() : (List<?>) v) {
				b.append(sep);
				sep = ",";
				Map.Entry<?, ?> e = obj ? (Map.Entry<?, ?>) o : null;
				if (obj) quote(b, (String) e.getKey()).append(':');
				json(b, obj ? (String) e.getKey() : key, obj ? e.getValue() : o);
			}
			b.append(obj ? '}' : ']');
			return;
		}
		// Ids, SyncTokens, reference values and document numbers stay strings, as QBO sends them
		String s = String.valueOf(v);
		boolean text = key.matches(".*(Id|Number|Num)|id|value|SyncToken|PostalCode|code") && !key.equals("LineNum");
		if (s.equals("true") || s.equals("false") || !text && s.matches("-?(0|[1-9]\\d*)(\\.\\d+)?")) b.append(s);
		else quote(b, s);
	}

	private static StringBuilder quote(StringBuilder b, String s) {
		b.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.append('"');
	}

	// ---- XML (namespace http://schema.intuit.com/finance/v3 as the default namespace, no prefixes)

	/** Reads an XML document into {rootName: content}. */
	static Map<String, Object> xml(String s) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			return map(root.getLocalName(), node(root));
		} catch (Exception e) {
			throw bad("XML: " + e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	private static Object node(Element e) {
		Map<String, Object> m = new LinkedHashMap<>();
		NamedNodeMap at = e.getAttributes();
		for (int i = 0; i < at.getLength(); i++) {
			Node a = at.item(i);
			if (!"xmlns".equals(a.getPrefix()) && !"xmlns".equals(a.getNodeName())) m.put(a.getLocalName(), a.getNodeValue());
		}
		StringBuilder text = new StringBuilder();
		boolean children = false;
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element) {
				children = true;
				String k = c.getLocalName();
				Object v = node((Element) c), old = m.get(k);
				if (old instanceof List) ((List<Object>) old).add(v);
				else m.put(k, old != null ? new ArrayList<>(List.of(old, v)) : LISTS.contains(k) ? new ArrayList<>(List.of(v)) : v);
			} else if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(c.getNodeValue());
			}
		}
		if (!children && m.isEmpty()) return text.toString();
		if (!children) m.put("value", text.toString());
		return m;
	}

	static String toXml(String name, Object v) {
		StringBuilder b = new StringBuilder();
		xml(b, name, v);
		return b.toString();
	}

	private static void xml(StringBuilder b, String name, Object v) {
		if (v instanceof List) {
			for (Object o : (List<?>) v) xml(b, name, o);
			return;
		}
		b.append('<').append(name);
		StringBuilder in = new StringBuilder();
		for (Map.Entry<?, ?> e : v instanceof Map ? ((Map<?, ?>) v).entrySet() : Map.of("value", v).entrySet()) {
			String k = (String) e.getKey();
			boolean scalar = !(e.getValue() instanceof Map || e.getValue() instanceof List);
			if (k.equals("value") && scalar) in.append(escape(e.getValue()));
			else if (Character.isLowerCase(k.charAt(0)) && scalar) b.append(' ').append(k).append("=\"").append(escape(e.getValue())).append('"');
			else xml(in, k, e.getValue());
		}
		b.append('>').append(in).append("</").append(name).append('>');
	}

	private static String escape(Object v) {
		return String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
