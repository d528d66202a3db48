package BelviLin;

import java.util.Vector;

/** A node of the tree ColumnPathBuilder reads: its element path, its row of cell values, its parent and children. */
public class RowNode {
	private String path = "";
	private RowNode parent;
	private final Vector<RowNode> children = new Vector<>();
	private final Vector data = new Vector();

	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public RowNode getParent() { return parent; }
	public void setParent(RowNode parent) { this.parent = parent; }
	public Vector<RowNode> getChildren() { return children; }
	public void addChild(RowNode child) { children.add(child); }
	public Vector getData() { return data; }

	/** Children of more than one element name: their row groups are combined one after the other. */
	public boolean isSerial() { return children.stream().map(RowNode::getPath).distinct().count() > 1; }

	public void clear() {
		children.clear();
		data.clear();
	}
}
