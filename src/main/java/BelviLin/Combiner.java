/*
 * Declares two operations on a pair of expressions: testing whether they match, and combining them
 * into one expression.
 */
package BelviLin;

public interface Combiner {
  public boolean matches(Expression a, Expression b);

  public Expression combine(Expression a, Expression b);
}
