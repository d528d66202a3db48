package BelviLin;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Header document on JDK DOM. The source is the XML (a String, bytes or a DOM Node) or null; finish() ends the
 * setup and, if there is a document, reads it into the fields through validateHeader(). navigate() moves a cursor
 * along element paths ("/" = from the document, ".." = parent).
 */
public abstract class BaseDocumentBuilder {
	private final String root;
	private final Node document;
	private Node current;
	protected boolean initializing = true;

	protected BaseDocumentBuilder(Object source, String root) {
		this.root = root;
		this.document = load(source);
		this.current = document;
	}

	private static Node load(Object source) {
		if (source == null || source instanceof Node) {
			return (Node) source;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			InputSource in = source instanceof byte[] ? new InputSource(new ByteArrayInputStream((byte[]) source))
					: new InputSource(new StringReader(source.toString()));
			return factory.newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new EngineException("Invalid XML document: " + EngineException.describe(e));
		}
	}

	public void finish() {
		initializing = false;
		if (document != null) {
			current = document;
			validateHeader();
		}
	}

	protected abstract void validateHeader() throws EngineException;

	/** Moves to path; if it is missing, stays put and returns false, or throws when required. */
	public boolean navigate(String path, boolean required) throws EngineException {
		Node node = path.startsWith("/") ? document : current;
		for (String step : path.split("/")) {
			if (node == null || step.isEmpty() || step.equals(".")) {
				continue;
			}
			node = step.equals("..") ? node.getParentNode() : child(node, step);
		}
		if (node == null) {
			if (required) {
				throw new EngineException("Invalid " + root + " header: \"" + path + "\" not found.");
			}
			return false;
		}
		current = node;
		return true;
	}

	private static Node child(Node parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (name.equals(n.getLocalName()) || name.equals(n.getNodeName()))) {
				return n;
			}
		}
		return null;
	}

	public void setValue(FieldValue field, String value) {
		field.set(value);
	}

	/** RosettaNet AffirmationIndicator form. */
	public void setValue(FieldValue field, boolean value) {
		field.set(value ? "Yes" : "No");
	}

	/** Reads the text at path into the field; the cursor does not move. */
	public void setValue(FieldValue field, String path, boolean required) throws EngineException {
		Node saved = current;
		if (navigate(path, required)) {
			field.set(readLocationId());
		}
		current = saved;
	}

	/** Reads the text at path into the field, then moves by back (relative to path). */
	public void setValue(FieldValue field, String path, String back, boolean required) throws EngineException {
		if (navigate(path, required)) {
			field.set(readLocationId());
			navigate(back, true);
		}
	}

	/** Trimmed text of the current element. */
	public String readLocationId() {
		return current.getTextContent().trim();
	}
}
