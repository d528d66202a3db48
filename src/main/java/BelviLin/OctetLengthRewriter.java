/*
 * Expression rule that rewrites a one-argument LENGTH call into an OCTET_LENGTH call with the same
 * arguments. canTranslate checks the name and argument count, and translate keeps an existing
 * alias and otherwise uses LENGTH.
 */
package BelviLin;

final class OctetLengthRewriter
  implements ExpressionRule
{
  @Override
  public Expression translate(ResolvedExpression original)
    throws Exception
  {
    FunctionCall function = (FunctionCall)original;
    FunctionCall functionCall = null;
    if (function.hasAlias()) {
      functionCall = new FunctionCall("OCTET_LENGTH", function.getAlias(), function.getArguments());
    } else {
      functionCall = new FunctionCall("OCTET_LENGTH", "LENGTH", function.getArguments());
    }
    return functionCall;
  }
  
  @Override
  public boolean canTranslate(ResolvedExpression original)
  {
    if (!(original instanceof FunctionCall)) {
      return false;
    }
    FunctionCall function = (FunctionCall)original;
    return (StringHelper.textEquals("LENGTH", function.getName())) && (1 == function.getArguments().size());
  }
}
