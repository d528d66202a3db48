package BelviLin;

import java.io.StringReader;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/** Reads an XML text with the JDK's SAX parser and passes its events to an XmlResponseListener; attributes of the current start tag can be read during onStartElement. */
public class ExecutionContext {
	private XmlResponseListener listener;
	private boolean namespaceAware, validating, ignoreWhitespace;
	private Attributes attributes;

	public void setListener(XmlResponseListener listener) { this.listener = listener; }
	public void setNamespaceAware(boolean on) { namespaceAware = on; }
	public void setValidating(boolean on) { validating = on; }
	public void setIgnoreWhitespace(boolean on) { ignoreWhitespace = on; }

	public void parse(String xml) throws ReportException2 {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(namespaceAware);
			factory.setValidating(validating);
			factory.newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes atts) {
					attributes = atts;
					listener.onStartElement(uri, localName, qName, false);
					attributes = null;
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					listener.onEndElement(uri, localName, qName, false);
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					String text = new String(ch, start, length);
					if (!ignoreWhitespace || !text.isBlank()) {
						listener.onCharacters(text);
					}
				}
			});
		} catch (Exception e) {
			throw ErrorFactory.create(262146, ErrorCategory.HTTP, "Invalid XML reply: {0}", ErrorUtils.describe(e));
		}
	}
	public void setFilter(String xml) throws ReportException2 { parse(xml); }

	public String getAttribute(String name) {
		String value = attributes == null ? null : attributes.getValue(name);
		return value == null ? "" : value;
	}
	public int getAttributeCount() { return attributes == null ? 0 : attributes.getLength(); }
	public String getAttributeName(int i) { return attributes.getQName(i); }
	public String getAttributeValue(int i) { return attributes.getValue(i); }
}
