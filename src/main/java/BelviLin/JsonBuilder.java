package BelviLin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Builds a JSON object from path/value pairs: "JSON/A/B", "/json/A[0]/B" (the leading json step names the root). */
public class JsonBuilder {
	private final LinkedHashMap<String, Object> root = new LinkedHashMap<>();

	@SuppressWarnings("unchecked")
	public void put(String path, String value, int type) {
		String[] steps = path.replaceAll("^/+", "").split("/");
		Map<String, Object> node = root;
		for (int i = steps[0].equalsIgnoreCase("json") ? 1 : 0; i < steps.length; i++) {
			if (steps[i].isEmpty()) {
				continue;
			}
			String name = steps[i];
			int index = -1;
			if (name.endsWith("]")) {
				index = Integer.parseInt(name.substring(name.indexOf('[') + 1, name.length() - 1));
				name = name.substring(0, name.indexOf('['));
			}
			boolean last = i == steps.length - 1;
			Object next = last ? render(value, type) : new LinkedHashMap<String, Object>();
			if (index < 0) {
				if (last || !(node.get(name) instanceof Map)) {
					node.put(name, next);
				}
				next = node.get(name);
			} else {
				List<Object> list = node.get(name) instanceof List ? (List<Object>) node.get(name) : new ArrayList<>();
				node.put(name, list);
				while (list.size() <= index) {
					list.add(new LinkedHashMap<String, Object>());
				}
				if (last) {
					list.set(index, next);
				}
				next = list.get(index);
			}
			if (!last) {
				node = (Map<String, Object>) next;
			}
		}
	}
	public void set(String path, String value, int type) { put(path, value, type); }

	private static String render(String value, int type) {
		switch (type) {
			case ValueTypes.CUSTOM: return StringUtils.isEmpty(value) ? "null" : value;
			case ValueTypes.BOOLEAN: return String.valueOf(StringUtils.toBoolean(value, false));
			case ValueTypes.NUMBER: return StringUtils.isEmpty(value) ? "null" : value;
			default: return quote(value);
		}
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : StringUtils.nonNull(s).toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder sb, Object value) {
		if (value instanceof Map) {
			sb.append('{');
			((Map<String, Object>) value).forEach((k, v) -> {
				sb.append(quote(k)).append(':');
				write(sb, v);
				sb.append(',');
			});
			trim(sb, '}');
		} else if (value instanceof List) {
			sb.append('[');
			((List<Object>) value).forEach(v -> {
				write(sb, v);
				sb.append(',');
			});
			trim(sb, ']');
		} else {
			sb.append(value);
		}
	}

	private static void trim(StringBuilder sb, char close) {
		if (sb.charAt(sb.length() - 1) == ',') {
			sb.setLength(sb.length() - 1);
		}
		sb.append(close);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		write(sb, root);
		return sb.toString();
	}
}
