package BelviLin;

class ExpressionRewriter extends ExpressionVisitor {

	@Override
	protected Expression rewriteNode(Expression value) throws Exception {
		// If this is a ternary condition...
		if (value instanceof TernaryExpression) {
			TernaryExpression ternary = (TernaryExpression) value;

			// Get true expression and false expression.
			Expression text = ternary.getTrueExpr(), copy = ternary.getFalseExpr();

			// Allocate arguments to be passed to EXPR function.
			ExpressionList<Expression> args = new ExpressionList<Expression>();

			args.add(new Literal(LiteralType.STRING, ternary.getText()));
			args.add(rewriteNode(text));
			args.add(rewriteNode(copy));

			// Remove ternary condition and replace it with EXPR function.
			FunctionCall function = new FunctionCall("EXPR", args);

			return function;
		}

		// Call base implementation.
		return super.rewriteNode(value);
	}

	@Override
	protected ResolvedExpression rewriteAliased(AliasedExpression value) throws Exception {
		FunctionCall function = (FunctionCall) rewriteNode((TernaryExpression) value.getInner());

		// If aliased expression has an alias...
		if (value.hasAlias()) {
			// Apply alias to function call.
			return new FunctionCall(function.getName(), value.getAlias(), function.getArgs(),
					function.getOptions());
		}

		// Clone function.
		return new FunctionCall(function.getName(), function.getArgs(), function.getOptions());
	}

	@Override
	protected ResolvedExpression rewriteCall(FunctionCall value) throws Exception {
		// If this is a call to expr...
		if (StringUtils.isEqual("EXPR", value.getName())) {
			// If there is one ternary argument...
			if (value.getArgs().size() == 1 && value.getArgs().get(0) instanceof TernaryExpression) {
				FunctionCall function = (FunctionCall) rewriteNode((Expression) value.getArgs().get(0));

				// Replace function call with its inner part.
				return new FunctionCall(value.getName(), value.getAlias(), function.getArgs(),
						value.getOptions());
			}
		}

		// Call base implmentation.
		return super.rewriteCall(value);
	}
}
