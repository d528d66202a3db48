package BelviLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ComponentWrappersTest {
	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void delegatingLoggerWritesTheDocumentItsSettingsDescribe(@TempDir Path dir) throws Exception {
		DelegatingLogger logger = new DelegatingLogger();
		Path file = dir.resolve("doc.xml");
		logger.getProperty("RootElement=invoice");
		logger.getProperty("NamespacePrefix=inv");
		logger.getProperty("NamespaceUri=urn:x:invoice");
		logger.getProperty("Comment=written by XmlWriter");
		logger.getProperty("LocalFile=" + file);
		String xml = logger.getProperty("OutputString");
		Document doc = parse(xml);
		assertEquals("invoice", doc.getDocumentElement().getLocalName());
		assertEquals("urn:x:invoice", doc.getDocumentElement().getNamespaceURI());
		assertEquals("inv", doc.getDocumentElement().getPrefix());
		assertEquals("written by XmlWriter", doc.getFirstChild().getNodeValue());
		assertEquals(xml, Files.readString(file));
		assertThrows(EngineRuntimeException.class, () -> new DelegatingLogger().getProperty("OutputString"));
	}

	@Test
	void xmlWriterAdapterBuildsAMessageAndChecksRawXmlWhenStrict() throws Exception {
		XmlWriterAdapter writer = new XmlWriterAdapter();
		writer.getValue("Name=order");
		writer.getValue("Namespace=urn:x:order");
		writer.writeHeader(0, "line", "7", "A & B");
		writer.writeRaw("<note>x</note>");
		Element root = parse(writer.getValue("Message")).getDocumentElement();
		assertEquals("order", root.getLocalName());
		assertEquals("urn:x:order", root.getNamespaceURI());
		Element line = (Element) root.getFirstChild();
		assertEquals("7", line.getAttribute("id"));
		assertEquals("A & B", line.getTextContent());
		assertEquals("note", root.getLastChild().getNodeName());
		writer.getValue("Strict=true");
		assertThrows(EngineRuntimeException.class, () -> writer.writeRaw("<open>"));
	}

	@Test
	void valueConverterTurnsJsonIntoXml() {
		ValueConverter converter = new ValueConverter();
		assertEquals("<json><id>12</id><tag>a</tag><tag>b</tag><ref><name>x &lt; y</name></ref></json>",
				converter.convert("{\"id\": 12, \"tag\": [\"a\", \"b\"], \"ref\": {\"name\": \"x < y\"}}"));
		assertThrows(EngineRuntimeException.class, () -> converter.convert("{\"id\": }"));
	}

	@Test
	void configSetsAndReadsSettings() {
		EventForwarder forwarder = new EventForwarder();
		assertEquals("", forwarder.convert("A=1"));
		assertEquals("1", forwarder.convert("A"));
		assertEquals("false", forwarder.convert("enabled"));
		assertThrows(EngineRuntimeException.class, () -> forwarder.convert("Missing"));
	}
}
