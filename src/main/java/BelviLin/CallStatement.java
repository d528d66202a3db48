package BelviLin;

/** EXEC|EXECUTE|CALL procedure [@name =] value, ...: the parameters are literals named by the parameter name. */
public class CallStatement extends Node {
	protected String procedure;
	protected ExpressionList<Literal> arguments = new ExpressionList<>();

	public CallStatement(QueryVisitor context, String procedure) {
		super(context);
		this.procedure = procedure;
	}

	/** The procedure name. */
	public String getCallText() {
		return procedure;
	}

	/** The arguments; a named one carries the parameter name (Literal.getName). */
	@Override
	public ExpressionList<Literal> getParameters() {
		return arguments;
	}

	@Override
	protected void copyFrom(Node node) {
		super.copyFrom(node);
		arguments = Expression.copy(((CallStatement) node).arguments);
	}

	@Override
	public String getObjectName() {
		return procedure;
	}
}
