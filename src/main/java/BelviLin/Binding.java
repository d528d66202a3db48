package BelviLin;

/** What a query is bound to: its connection and its FROM table. */
public class Binding {
	protected final Connection2 connection;
	protected final Expression2 table;

	public Binding(Connection2 connection, Node node) {
		this.connection = connection;
		this.table = node == null ? null : node.getTable();
	}

	public Expression2 getTable() { return table; }
}
