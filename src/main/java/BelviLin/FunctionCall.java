package BelviLin;

/** name([DISTINCT] args) (also FunctionExpr). */
public class FunctionCall extends ResolvedExpression {
	protected String name;
	protected ExpressionList<Expression> arguments;
	/** Set quantifier before the arguments (DISTINCT or ALL), or null. */
	protected String options;
	protected ColumnWindow window;

	public FunctionCall(String name, ExpressionList<Expression> arguments) {
		this(name, null, arguments);
	}

	public FunctionCall(String name, String alias, ExpressionList<Expression> arguments) {
		this.name = name;
		this.alias = alias;
		this.arguments = arguments;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getFunctionName() {
		return name;
	}

	public ExpressionList<Expression> getArguments() {
		return arguments;
	}

	public ExpressionList<Expression> getArgs() {
		return arguments;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	@Override
	protected void copyChildren() {
		arguments = copy(arguments);
	}

	public FunctionCall(String name, String alias, ExpressionList<Expression> arguments, String options) {
		this(name, alias, arguments);
		this.options = options;
	}

	public FunctionCall(String name, ExpressionList<Expression> arguments, String options) {
		this(name, null, arguments, options);
	}

	/** The OVER (...) window of a window function call, null for a plain call. */
	public ColumnWindow getWindow() {
		return window;
	}
}
