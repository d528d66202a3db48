package BelviLin;

public class CheckViolation
  extends ConstraintException
{
  private Expr expression;
  
  public CheckViolation(Expr expr)
  {
    super(ConstraintKind.CHECK, null);
    this.expression = expr;
  }
  
  public Expr getExpression()
  {
    return this.expression;
  }
}
