package BelviLin;

/** Callback for Node.accept and Expression.accept. */
public interface Visitor {
	default void visit(Expression expression) throws Exception {
	}

	default void visit(Node node) throws Exception {
	}
}
