/*
 * Pair of two objects built through BasePair with a fixed 0 argument.
 */
package BelviLin;

public class TypedPair extends BasePair
{
  public TypedPair(Object first, Object second)
  {
    super(first, second, 0);
  }
}
