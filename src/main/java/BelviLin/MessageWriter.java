package BelviLin;

import java.io.StringReader;
import java.io.StringWriter;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XmlWriterAdapter's engine: writes an XML message whose root element is Name (in Namespace, with Prefix).
 * send(text) adds raw XML (checked for well-formedness when Strict); send(code, element, id, text) adds
 * &lt;element id="id"&gt;text&lt;/element&gt;. getValue("Message") returns the message, other names the settings.
 */
public class MessageWriter extends ComponentCore {
	private final StringBuilder body = new StringBuilder();

	public MessageWriter(Object events, Object owner) {
		super(events, owner);
	}

	public void setPrefix(String prefix) { set("Prefix", prefix); }
	public void setNamespace(String namespace) { set("Namespace", namespace); }
	public void setContentType(String contentType) { set("ContentType", contentType); }
	public void setStrict(boolean strict) { set("Strict", strict); }

	public void send(CommandMessage message) {
		if (message.text != null) {
			if (getString("Strict").equalsIgnoreCase("true")) {
				checkWellFormed(message.text);
			}
			body.append(message.text);
			if (events instanceof ValueSink) {
				((ValueSink) events).onText(message.text);
			}
			return;
		}
		String element = message.args[0];
		String id = message.args[1];
		String text = message.args[2];
		StringWriter out = new StringWriter();
		try {
			XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
			xml.writeStartElement(element);
			if (id != null && !id.isEmpty()) {
				xml.writeAttribute("id", id);
			}
			xml.writeCharacters(text == null ? "" : text);
			xml.writeEndElement();
			xml.close();
		} catch (XMLStreamException e) {
			throw new EngineException(e, 2003, e.getMessage());
		}
		body.append(out);
		if (events instanceof ValueSink) {
			((ValueSink) events).onElement(element, text, getString("Namespace"), getString("Prefix"));
		}
	}

	public String getValue(String name) {
		return name.trim().equalsIgnoreCase("Message") ? message() : config(name);
	}

	private String message() {
		String name = getString("Name");
		if (name.isEmpty()) {
			throw new EngineException(2002, "No message element name is set.");
		}
		String prefix = getString("Prefix");
		String namespace = getString("Namespace");
		StringWriter out = new StringWriter();
		try {
			XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
			if (namespace.isEmpty()) {
				xml.writeStartElement(name);
			} else {
				xml.writeStartElement(prefix, name, namespace);
				if (prefix.isEmpty()) {
					xml.writeDefaultNamespace(namespace);
				} else {
					xml.writeNamespace(prefix, namespace);
				}
			}
			xml.writeCharacters("");
			xml.flush();
			out.write(body.toString());
			xml.writeEndElement();
			xml.close();
		} catch (XMLStreamException e) {
			throw new EngineException(e, 2003, e.getMessage());
		}
		return out.toString();
	}

	private static void checkWellFormed(String fragment) {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader("<x>" + fragment + "</x>")), new DefaultHandler());
		} catch (Exception e) {
			throw new EngineException(e, 2005, "Not well-formed XML: " + e.getMessage());
		}
	}
}
