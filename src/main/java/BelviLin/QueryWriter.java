package BelviLin;

import java.util.LinkedHashMap;
import java.util.Map;

/** MinimizeCriteria: drops repeated AND and OR terms of WHERE and HAVING (string constants compared per QueryEngineMode). */
public class QueryWriter {
	private final boolean caseSensitive;

	public QueryWriter(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public void write(ParsedStatement statement) {
		write(statement.getStatement());
	}

	private void write(Node node) {
		if (node instanceof BinaryExpression) {
			write(((BinaryExpression) node).getLeft());
			write(((BinaryExpression) node).getRight());
			return;
		}
		node.where = minimize(node.where);
		if (node instanceof SelectStatementNode) {
			((SelectStatementNode) node).having = minimize(((SelectStatementNode) node).having);
		}
	}

	private Expression minimize(Expression e) {
		if (!(e instanceof CompositeExpression) || ((CompositeExpression) e).operator == CompositeOperator.Not) {
			return e;
		}
		CompositeOperator op = ((CompositeExpression) e).operator;
		Map<String, Expression> terms = new LinkedHashMap<>();
		collect(e, op, terms);
		Expression out = null;
		for (Expression t : terms.values()) {
			out = out == null ? t : new CompositeExpression(op, out, t);
		}
		return out;
	}

	private void collect(Expression e, CompositeOperator op, Map<String, Expression> terms) {
		if (e instanceof CompositeExpression && ((CompositeExpression) e).operator == op) {
			collect(((CompositeExpression) e).left, op, terms);
			collect(((CompositeExpression) e).right, op, terms);
		} else {
			Expression m = minimize(e);
			String key = m.toString();
			terms.putIfAbsent(caseSensitive ? key : key.toUpperCase(), m);
		}
	}
}
