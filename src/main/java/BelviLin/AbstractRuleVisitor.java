package BelviLin;

import java.util.List;

/** One normalization rule: the stage calls visit(root, context) when accepts(root). Errors go to the shared list. */
public abstract class AbstractRuleVisitor {
	protected final ColumnType ruleType;
	protected final ColumnContext columnContext, visitContext;
	protected final List<Exception> errors, exceptions, errorLog, problems;

	protected AbstractRuleVisitor(ColumnType ruleType, ColumnContext columnContext, List<Exception> errors) {
		this.ruleType = ruleType;
		this.columnContext = visitContext = columnContext;
		this.errors = exceptions = errorLog = problems = errors;
	}

	public ColumnType getRuleType() {
		return ruleType;
	}

	protected abstract boolean accepts(Node node);

	public abstract void visit(Node node, Context context);

	/** Runs the rule if it accepts the statement; true if it ran. */
	public boolean applyTo(Node node, Context context) {
		if (!accepts(node)) {
			return false;
		}
		visit(node, context);
		return true;
	}

	/** A query: a SELECT or a set operation. */
	protected boolean isQuery(Node node) {
		return node instanceof ConstantRow;
	}

	protected boolean isSelect(Node node) {
		return node instanceof SelectStatementNode;
	}

	/** A statement that changes data (INSERT, UPDATE, DELETE). */
	protected boolean isCommand(Node node) {
		return node instanceof InsertStatement || node instanceof UpdateStatement || node instanceof DeleteStatement;
	}
}
