package BelviLin;

import java.util.Vector;

/** An XML element of a request or reply: name, text, the name/type attributes of a Ref, children and attributes. */
public class ResultNode {
	public String name = "", value = "", refName = "", refType = "", mode = "", columnName = "", path = "";
	public boolean aggregate, composite;
	public Vector<ResultNode> children = new Vector<>();
	public Vector<ResultNode> attributes = new Vector<>();

	public ResultNode() {}

	public ResultNode(String name) { this.name = name; }

	public ResultNode(String name, String value, String refName, String refType) {
		this.name = name;
		this.value = value;
		this.refName = refName;
		this.refType = refType;
	}
}
