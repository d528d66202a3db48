package BelviLin;

public abstract class ExpressionTransformer extends ExpressionVisitor {
}
