package BelviLin;

/** Rewrites one select item it recognizes. */
public interface ExpressionRule {
	boolean canTranslate(ResolvedExpression item);

	Expression translate(ResolvedExpression item) throws Exception;
}
