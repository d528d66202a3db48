package BelviLin;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/** Reads .rsd schema files: each <attr> (a column) or <input> (a pseudo column) with name, xs:type, key, readonly, ... and other:* attributes. */
public class ResourceReader {
	private static final java.util.regex.Pattern SOURCE = java.util.regex.Pattern.compile("^\\[\\s*(\\w+)\\s*\\|");
	private final String location;

	/** location: a directory searched before the driver's resources (may be empty). */
	public ResourceReader(ApiConnection connection, String location) { this.location = location; }

	/** The schema file, or null when there is none. */
	public Document load(String name) throws ReportException2 {
		try {
			File file = new File(StringUtils.isEmpty(location) ? "." : location, name);
			try (InputStream in = !StringUtils.isEmpty(location) && file.isFile() ? new java.io.FileInputStream(file) : ResourceReader.class.getResourceAsStream("/" + name)) {
				if (in == null) {
					return null;
				}
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(false);
				return factory.newDocumentBuilder().parse(in);
			}
		} catch (Exception e) {
			throw ErrorUtils.wrap(e);
		}
	}

	/** One row per column: info:name, info:type (data or input), info:datatype, info:iskey, ... and other:*. */
	public ResultRow[] readColumns(Document doc) {
		ArrayList<ResultRow> rows = new ArrayList<>();
		// the script's <api:set attr="Total" value="[ColumnValue2 | def()]"/> names the reply field a column is read from
		java.util.HashMap<String, String> sources = new java.util.HashMap<>();
		NodeList sets = doc.getElementsByTagName("api:set");
		for (int i = 0; i < sets.getLength(); i++) {
			java.util.regex.Matcher m = SOURCE.matcher(((Element) sets.item(i)).getAttribute("value"));
			if (m.find()) {
				sources.put(((Element) sets.item(i)).getAttribute("attr").toLowerCase(), m.group(1));
			}
		}
		NodeList nodes = doc.getElementsByTagName("*");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			String tag = e.getTagName();
			if (!tag.equals("attr") && !tag.endsWith(":input") && !tag.equals("input")) {
				continue;
			}
			ResultRow row = new ResultRow();
			row.put("info:name", e.getAttribute("name"));
			row.put("info:type", tag.equals("attr") ? "data" : "input");
			row.put("info:datatype", StringUtils.defaultIfEmpty(e.getAttribute("xs:type"), "string"));
			row.put("info:iskey", e.getAttribute("key"));
			row.put("info:isreadonly", e.getAttribute("readonly"));
			row.put("info:required", e.getAttribute("required"));
			row.put("info:columnsize", e.getAttribute("columnsize"));
			row.put("info:description", e.getAttribute("desc"));
			row.put("info:references", e.getAttribute("references"));
			row.put("info:values", e.getAttribute("values"));
			row.put("info:filterable", StringUtils.defaultIfEmpty(e.getAttribute("other:whereclause"), e.getAttribute("other:filterable")));
			NamedNodeMap attributes = e.getAttributes();
			for (int j = 0; j < attributes.getLength(); j++) {
				if (attributes.item(j).getNodeName().startsWith("other:")) {
					row.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
				}
			}
			String source = sources.get(e.getAttribute("name").toLowerCase());
			if (source != null && !source.equalsIgnoreCase(e.getAttribute("name"))) {
				row.put("other:source", source);
			}
			rows.add(row);
		}
		return rows.toArray(new ResultRow[0]);
	}

	/** The table attributes of a schema file: title, description, type (VIEW for a report), the info's other:* and each table-level api:set attr as other:attr. */
	public static java.util.Hashtable<String, String> readTable(Document doc) {
		java.util.Hashtable<String, String> table = new java.util.Hashtable<>();
		Element info = (Element) doc.getElementsByTagName("api:info").item(0);
		if (info != null) {
			table.put("title", info.getAttribute("title"));
			table.put("description", StringUtils.defaultIfEmpty(info.getAttribute("desc"), info.getAttribute("description")));
			NamedNodeMap attributes = info.getAttributes();
			for (int j = 0; j < attributes.getLength(); j++) {
				if (attributes.item(j).getNodeName().startsWith("other:")) {
					table.put(attributes.item(j).getNodeName().toLowerCase(), attributes.item(j).getNodeValue());
				}
			}
		}
		NodeList sets = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < sets.getLength(); i++) {
			if (sets.item(i) instanceof Element && ((Element) sets.item(i)).getTagName().equals("api:set")) {
				table.put("other:" + ((Element) sets.item(i)).getAttribute("attr").toLowerCase(), ((Element) sets.item(i)).getAttribute("value"));
			}
		}
		table.put("type", table.containsKey("other:reporttype") ? "VIEW" : "TABLE");
		return table;
	}
}
