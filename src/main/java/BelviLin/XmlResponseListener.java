package BelviLin;

/** Events of ExecutionContext; only text, element start and element end fire. Listeners use either spelling. */
public interface XmlResponseListener {
	default void onCharacters(String text) { characters(text); }
	default void characters(String text) {}

	default void onStartElement(String namespace, String localName, String qName, boolean isEmpty) { startElement(namespace, localName, qName, isEmpty); }
	default void startElement(String namespace, String localName, String qName, boolean isEmpty) {}

	default void onEndElement(String namespace, String localName, String qName, boolean isEmpty) { endElement(namespace, localName, qName, isEmpty); }
	default void endElement(String namespace, String localName, String qName, boolean isEmpty) {}

	default void onComment(String text) {}
	default void onWhitespace(String text) {}
	default void onError(int code, String message) {}
	default void onMeta(String name, String[] values) {}
	default void onCData(String text) {}
	default void onPrefixStart(String prefix) {}
	default void onPrefixEnd(String prefix) {}
	default void onInstruction(String target, String data) {}
	default void onEntity(String name, String value) {}
	default void comment(String text) {}
	default void processingInstruction(String target) {}
	default void error(int code, String message) {}
	default void docType(String name, String[] values) {}
	default void startEntity(String name) {}
	default void endEntity(String name) {}
	default void skippedEntity(String name) {}
	default void startPrefixMapping(String prefix, String uri) {}
	default void endPrefixMapping(String prefix, String uri) {}
}
