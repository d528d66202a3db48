package BelviLin;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON path ($, .name, ['name'], [n], [*]) and the value it leads to in a JSON text.
 * Value types: 0 none or null, 1 object or array, 2 string (text keeps its quotes), 3 number, 4 true/false.
 */
class JsonPathMatcher {
	private boolean enabled;
	private String searchPath = "$";
	private List<String> segments = new ArrayList<>();
	private int valueType;
	private String valueText;
	private String json;
	private int pos;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setSearchPath(String searchPath) {
		this.searchPath = searchPath;
	}

	public void compile() {
		segments = split(searchPath);
		if (segments == null) {
			throw new EngineException("Invalid JSON path: " + searchPath);
		}
	}

	public int getSegmentCount() {
		return segments.size();
	}

	public String getSegment(int index) {
		return segments.get(index);
	}

	/** Whether the path names the search path (a * on either side stands for any name or index). */
	public boolean matches(String path) {
		if (!enabled || path == null) {
			return false;
		}
		List<String> other = split(path);
		if (other == null || other.size() != segments.size()) {
			return false;
		}
		for (int i = 0; i < other.size(); i++) {
			String a = other.get(i), b = segments.get(i);
			if (!a.equals("*") && !b.equals("*") && !a.equalsIgnoreCase(b)) {
				return false;
			}
		}
		return true;
	}

	/** Finds the value the search path leads to in the JSON text (a * leads to none). */
	public void parseValue(String text) {
		json = text;
		pos = 0;
		valueType = 0;
		valueText = null;
		skipValue(0);
		if (ws() < json.length()) {
			throw error();
		}
	}

	public int getValueType() {
		return valueType;
	}

	public String getValueText() {
		return valueText;
	}

	/** Reads the value at pos; depth is how many search-path segments led to it (-1: off the path). */
	private void skipValue(int depth) {
		int start = ws();
		int type;
		char c = start < json.length() ? json.charAt(start) : 0;
		if (c == '{' || c == '[') {
			type = 1;
			pos++;
			int index = 0;
			while (ws() < json.length() && json.charAt(pos) != (c == '{' ? '}' : ']')) {
				if (index > 0) {
					expect(',');
				}
				String name = String.valueOf(index);
				if (c == '{') {
					int s = ws();
					skipString();
					name = json.substring(s + 1, pos - 1);
					ws();
					expect(':');
				}
				boolean on = depth >= 0 && depth < segments.size() && segments.get(depth).equalsIgnoreCase(name);
				skipValue(on ? depth + 1 : -1);
				index++;
				ws();
			}
			expect(c == '{' ? '}' : ']');
		} else if (c == '"') {
			type = 2;
			skipString();
		} else {
			while (pos < json.length() && ",]} \t\r\n".indexOf(json.charAt(pos)) < 0) {
				pos++;
			}
			String word = json.substring(start, pos);
			type = word.equals("true") || word.equals("false") ? 4 : word.equals("null") ? 0 : 3;
			if (type == 3 && !word.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) {
				throw error();
			}
		}
		if (depth == segments.size()) {
			valueType = type;
			valueText = type == 0 ? null : json.substring(start, pos);
		}
	}

	private void skipString() {
		expect('"');
		while (pos < json.length() && json.charAt(pos) != '"') {
			pos += json.charAt(pos) == '\\' ? 2 : 1;
		}
		expect('"');
	}

	private void expect(char c) {
		if (ws() >= json.length() || json.charAt(pos) != c) {
			throw error();
		}
		pos++;
	}

	private int ws() {
		while (pos < json.length() && Character.isWhitespace(json.charAt(pos))) {
			pos++;
		}
		return pos;
	}

	private EngineException error() {
		return new EngineException("Invalid JSON at offset " + pos + ".");
	}

	/** The names and indexes of a path after its $ (a path may start with a name: under $); null when it is not a path. */
	private static List<String> split(String path) {
		if (!path.startsWith("$")) {
			if (path.isEmpty() || !Character.isLetterOrDigit(path.charAt(0)) && path.charAt(0) != '_') {
				return null;
			}
			path = "$." + path;
		}
		List<String> out = new ArrayList<>();
		int i = 1;
		while (i < path.length()) {
			char c = path.charAt(i);
			int end;
			if (c == '.') {
				end = i + 1;
				while (end < path.length() && ".[".indexOf(path.charAt(end)) < 0) {
					end++;
				}
				out.add(path.substring(i + 1, end));
			} else if (c == '[' && i + 1 < path.length() && "'\"".indexOf(path.charAt(i + 1)) >= 0) {
				end = path.indexOf(path.charAt(i + 1) + "]", i + 2);
				if (end < 0) {
					return null;
				}
				out.add(path.substring(i + 2, end));
				end += 2;
			} else if (c == '[' && path.indexOf(']', i) > 0) {
				end = path.indexOf(']', i);
				out.add(path.substring(i + 1, end).trim());
				end++;
			} else {
				return null;
			}
			i = end;
		}
		return out;
	}
}
