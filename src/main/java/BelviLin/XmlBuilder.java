package BelviLin;

import java.util.LinkedHashMap;

/** Builds an XML document from "/A/B" (element text) and "/A/B@name" (attribute) paths. */
public class XmlBuilder {
	private static final class Element {
		final String name;
		String text = "";
		final LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
		final LinkedHashMap<String, Element> children = new LinkedHashMap<>();

		Element(String name) { this.name = name; }
	}

	private final Element root = new Element("");

	public void set(String path, String value) {
		int at = path.indexOf('@');
		Element element = root;
		for (String step : (at < 0 ? path : path.substring(0, at)).split("/")) {
			if (!step.isEmpty()) {
				element = element.children.computeIfAbsent(step, Element::new);
			}
		}
		if (at >= 0) {
			element.attributes.put(path.substring(at + 1), value);
		} else if (element != root) {
			element.text = value;
		}
	}

	private static void write(StringBuilder sb, Element e) {
		sb.append('<').append(e.name);
		e.attributes.forEach((k, v) -> sb.append(' ').append(k).append("=\"").append(StringUtils.escapeXml(v)).append('"'));
		sb.append('>').append(StringUtils.escapeXml(e.text));
		e.children.values().forEach(c -> write(sb, c));
		sb.append("</").append(e.name).append('>');
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		root.children.values().forEach(c -> write(sb, c));
		return sb.toString();
	}
}
