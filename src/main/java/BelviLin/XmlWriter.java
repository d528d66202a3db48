package BelviLin;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * DelegatingLogger's engine: an XML document writer. Reading OutputString or OutputBytes writes the document the
 * settings describe (declaration, document type, comment, root element in its namespace), also to LocalFile when set.
 */
public class XmlWriter extends ComponentCore {
	public XmlWriter(Object events, Object owner) {
		super(events, owner);
	}

	public void setBuffered(boolean buffered) { set("Buffered", buffered); }
	public void setEncoding(String encoding) { set("Encoding", encoding); }
	public void setDocumentType(String documentType) { set("DocumentType", documentType); }
	public void setLocalFile(String localFile) { set("LocalFile", localFile); }
	public void setNamespacePrefix(String prefix) { set("NamespacePrefix", prefix); }
	public void setNamespaceUri(String uri) { set("NamespaceUri", uri); }
	public void setRootElement(String rootElement) { set("RootElement", rootElement); }
	public void setVersion(String version) { set("Version", version); }
	public void setIndent(int indent) { set("Indent", indent); }
	public void setLineBreak(String lineBreak) { set("LineBreak", lineBreak); }
	public void setDepth(int depth) { set("Depth", depth); }
	public void setOutputBytes(byte[] outputBytes) { set("OutputBytes", outputBytes); }
	public void setOutputString(String outputString) { set("OutputString", outputString); }
	public void setComment(String comment) { set("Comment", comment); }
	public void setTimeout(int timeout) { set("Timeout", timeout); }

	@Override
	public String config(String setting) {
		String name = setting.trim();
		if (name.equalsIgnoreCase("OutputString") || name.equalsIgnoreCase("OutputBytes")) {
			write();
		}
		return super.config(setting);
	}

	private void write() {
		String root = getString("RootElement");
		if (root.isEmpty()) {
			throw new EngineException(2002, "No root element is set.");
		}
		String encoding = getString("Encoding").isEmpty() ? "UTF-8" : getString("Encoding");
		String lineBreak = getString("LineBreak");
		String prefix = getString("NamespacePrefix");
		String uri = getString("NamespaceUri");
		StringWriter out = new StringWriter();
		try {
			XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
			xml.writeStartDocument(encoding, getString("Version").isEmpty() ? "1.0" : getString("Version"));
			xml.writeCharacters(lineBreak);
			if (!getString("DocumentType").isEmpty()) {
				xml.writeDTD("<!DOCTYPE " + root + " SYSTEM \"" + getString("DocumentType") + "\">");
				xml.writeCharacters(lineBreak);
			}
			if (!getString("Comment").isEmpty()) {
				xml.writeComment(getString("Comment"));
				xml.writeCharacters(lineBreak);
			}
			if (uri.isEmpty()) {
				xml.writeEmptyElement(root);
			} else {
				xml.writeEmptyElement(prefix, root, uri);
				if (prefix.isEmpty()) {
					xml.writeDefaultNamespace(uri);
				} else {
					xml.writeNamespace(prefix, uri);
				}
			}
			xml.writeEndDocument();
			xml.close();
		} catch (XMLStreamException e) {
			throw new EngineException(e, 2003, e.getMessage());
		}
		byte[] bytes = out.toString().getBytes(Charset.forName(encoding));
		set("OutputString", out.toString());
		set("OutputBytes", bytes);
		if (!getString("LocalFile").isEmpty()) {
			try {
				Files.write(Paths.get(getString("LocalFile")), bytes);
			} catch (IOException e) {
				throw new EngineException(e, 2004, "Cannot write " + getString("LocalFile") + ": " + e.getMessage());
			}
		}
	}
}
