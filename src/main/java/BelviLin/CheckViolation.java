/*
 * Constraint exception of kind CHECK that carries the expression that failed, with null as its
 * second constructor argument.
 */
package BelviLin;

public class CheckViolation
  extends ConstraintException
{
  private Expression expression;
  
  public CheckViolation(Expression expr)
  {
    super(ConstraintKind.CHECK, null);
    this.expression = expr;
  }
  
  public Expression getExpression()
  {
    return this.expression;
  }
}
