/*
 * Base for built-in functions that also hold a MySqlServer, passing name, return type and argument
 * bounds to BuiltinFunction.
 */
package BelviLin;

abstract class AbstractCalculatedFunction extends BuiltinFunction
{
  protected MySqlServer server;

  protected AbstractCalculatedFunction(MySqlServer server, String name, int fixedReturnType, int minArgs, int maxArgs)
  {
    super(name, fixedReturnType, minArgs, maxArgs);
    this.server = server;
  }
}
