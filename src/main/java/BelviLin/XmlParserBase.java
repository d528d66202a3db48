package BelviLin;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Push parser on the JDK's SAX parser: parse() collects the text, finishParse() parses it and fires the callbacks.
 * In stream mode the first argument of each callback is the event's markup ("<a x=\"1\">", "</a>", escaped text...),
 * so writing them in order reproduces the document; otherwise it is the element name or the plain text.
 */
public abstract class XmlParserBase {
	private static final int PARSE_ERROR = 101;

	private final Object source;
	private final StringBuilder pending = new StringBuilder();
	private boolean processNamespaces;
	private boolean preserveWhitespace;
	private boolean validate;
	private boolean streamMode;
	/** Paths of the open elements, innermost first; created when a document starts. */
	protected Deque<String> documentState;

	protected XmlParserBase(Object owner, Object source) {
		this.source = source;
	}

	public void reset() {
		pending.setLength(0);
		documentState = null;
	}

	public void setProcessNamespaces(boolean value) {
		processNamespaces = value;
	}

	public void setPreserveWhitespace(boolean value) {
		preserveWhitespace = value;
	}

	public void setValidate(boolean value) {
		validate = value;
	}

	public void setStreamMode(boolean value) {
		streamMode = value;
	}

	/** Charset for byte input; the text itself reaches parse() already decoded. */
	public String getEncoding() {
		return "UTF-8";
	}

	public int lengthOf(String text) {
		return text == null ? 0 : text.length();
	}

	/** The channel the parser was created with (its source), or null. */
	public StreamChannel getChannel() {
		return source instanceof StreamChannel ? (StreamChannel) source : null;
	}

	/** Events fire synchronously from finishParse, so nothing is pending here. */
	public void doEvents() {
	}

	/** XPath-like path of the element being reported ("/a/b"), "/" outside the root. */
	public String getParseSequence() {
		return documentState == null || documentState.isEmpty() ? "/" : documentState.peek();
	}

	public void parse(char[] buffer, int offset, int length) {
		pending.append(buffer, offset, length);
	}

	public void finishParse() {
		if (pending.length() == 0) {
			return;
		}
		String text = pending.toString();
		pending.setLength(0);
		documentState = new ArrayDeque<>();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(processNamespaces);
			factory.setValidating(validate);
			javax.xml.parsers.SAXParser parser = factory.newSAXParser();
			Handler handler = new Handler();
			parser.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
			parser.parse(new InputSource(new StringReader(text)), handler);
		} catch (EngineException e) {
			throw e;
		} catch (SAXParseException e) {
			String message = formatError("XML error at line {0}, column {1}: {2}", e.getLineNumber(), e.getColumnNumber(), e.getMessage());
			onError(PARSE_ERROR, message);
			throw new EngineException(e, PARSE_ERROR, message);
		} catch (SAXException e) {
			if (e.getException() instanceof EngineException) {
				throw (EngineException) e.getException();
			}
			onError(PARSE_ERROR, e.getMessage());
			throw new EngineException(e, PARSE_ERROR, e.getMessage());
		} catch (Exception e) {
			throw new EngineException(e, PARSE_ERROR, EngineException.describe(e));
		}
	}

	public String formatMessage(String pattern, Object... args) {
		return Messages.format(pattern, args);
	}

	public String formatError(String pattern, Object... args) {
		return formatMessage(pattern, args);
	}

	public abstract void onCharacters(String text);

	public abstract void onStartPrefixMapping(String prefix, String uri);

	public abstract void onEndPrefixMapping(String prefix);

	public abstract void onComment(String text);

	public abstract void onEvalEntity(String entity, StringBuffer value);

	public abstract void onStartElement(String text, String prefix, String namespace, boolean prefixed);

	public abstract void onEndElement(String text, String prefix, String namespace, boolean prefixed);

	public abstract void onProcessingInstruction(String text);

	public abstract void onIgnorableWhitespace(String text);

	public abstract void onSpecialSection(String text, String value);

	public abstract void onMeta(String text);

	public abstract void onError(int code, String description);

	private static String escape(String text, boolean attribute) {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append(attribute ? "&quot;" : "\""); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	private static String prefixOf(String qName) {
		int colon = qName.indexOf(':');
		return colon < 0 ? "" : qName.substring(0, colon);
	}

	private class Handler extends DefaultHandler2 {
		private final StringBuilder declarations = new StringBuilder();
		private StringBuilder cdata;

		@Override
		public void startPrefixMapping(String prefix, String uri) {
			declarations.append(prefix.isEmpty() ? " xmlns" : " xmlns:" + prefix).append("=\"").append(escape(uri, true)).append('"');
			onStartPrefixMapping(prefix, uri);
		}

		@Override
		public void endPrefixMapping(String prefix) {
			onEndPrefixMapping(prefix);
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) {
			String parent = documentState.isEmpty() ? "" : documentState.peek();
			documentState.push(parent + "/" + qName);
			String prefix = prefixOf(qName);
			String text = qName;
			if (streamMode) {
				StringBuilder tag = new StringBuilder("<").append(qName).append(declarations);
				for (int i = 0; i < atts.getLength(); i++) {
					tag.append(' ').append(atts.getQName(i)).append("=\"").append(escape(atts.getValue(i), true)).append('"');
				}
				text = tag.append('>').toString();
			}
			declarations.setLength(0);
			onStartElement(text, prefix, uri, !prefix.isEmpty());
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			String prefix = prefixOf(qName);
			onEndElement(streamMode ? "</" + qName + ">" : qName, prefix, uri, !prefix.isEmpty());
			documentState.pop();
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			String text = new String(ch, start, length);
			if (cdata != null) {
				cdata.append(text);
			} else if (!preserveWhitespace && text.isBlank()) {
				onIgnorableWhitespace(text);
			} else {
				onCharacters(streamMode ? escape(text, false) : text);
			}
		}

		@Override
		public void ignorableWhitespace(char[] ch, int start, int length) {
			onIgnorableWhitespace(new String(ch, start, length));
		}

		@Override
		public void processingInstruction(String target, String data) {
			String text = data == null || data.isEmpty() ? target : target + " " + data;
			onProcessingInstruction(streamMode ? "<?" + text + "?>" : text);
		}

		@Override
		public void comment(char[] ch, int start, int length) {
			String text = new String(ch, start, length);
			onComment(streamMode ? "<!--" + text + "-->" : text);
		}

		@Override
		public void startCDATA() {
			cdata = new StringBuilder();
		}

		@Override
		public void endCDATA() {
			String text = cdata.toString();
			cdata = null;
			onSpecialSection(streamMode ? "<![CDATA[" + text + "]]>" : "CDATA", text);
		}

		@Override
		public void startDTD(String name, String publicId, String systemId) {
			StringBuilder doctype = new StringBuilder("<!DOCTYPE ").append(name);
			if (publicId != null) {
				doctype.append(" PUBLIC \"").append(publicId).append("\" \"").append(systemId).append('"');
			} else if (systemId != null) {
				doctype.append(" SYSTEM \"").append(systemId).append('"');
			}
			onMeta(streamMode ? doctype.append('>').toString() : name);
		}

		@Override
		public void skippedEntity(String name) {
			StringBuffer value = new StringBuffer();
			onEvalEntity(name, value);
			if (value.length() > 0) {
				onCharacters(streamMode ? escape(value.toString(), false) : value.toString());
			}
		}

		@Override
		public void error(SAXParseException e) throws SAXException {
			if (validate) {
				throw e;
			}
		}
	}
}
