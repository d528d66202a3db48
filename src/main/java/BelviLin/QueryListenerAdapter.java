/*
 * Wraps a QueryTranslator with fixed settings and forwards its parse callbacks to an optional
 * QueryListener. The constructor builds the translator with this adapter as listener, applies the
 * settings while its initializing flag is true and clears the flag afterwards. transform()
 * translates SQL text and rethrows EngineException as EngineRuntimeException. Each callback is
 * dropped when no listener was given.
 */
package BelviLin;

public class QueryListenerAdapter
  implements ParseListener
{
  private QueryTranslator parser = null;
  private QueryListener listener = null;
  
  public QueryListenerAdapter()
  {
    this(null);
  }
  
  public QueryListenerAdapter(QueryListener listener)
  {
    this(listener, null);
  }
  
  public QueryListenerAdapter(QueryListener listener, Object o)
  {
    this.listener = listener;
    try
    {
      // The second argument is o when one is given, otherwise the adapter itself.
      this.parser = new QueryTranslator(this, o != null ? o : this);
      this.parser.initializing = true;
      this.parser.setValidating(false);
      this.parser.setCatalog("");
      this.parser.setDialect(3);
      this.parser.setTimeout(0);
      this.parser.setQuotePrefix("");
      this.parser.setQuoteSuffix("");
      this.parser.setPreserveCase(true);
      this.parser.setSchema("");
      this.parser.setAllowComments(true);
    }
    catch (EngineException e) {}
    this.parser.initializing = false;
  }
  
  public String transform(String sql)
  {
    try
    {
      return this.parser.translate(sql);
    }
    catch (EngineException e)
    {
      throw new EngineRuntimeException(e);
    }
  }
  
  @Override
  public void onFlags(int type, boolean[] flags)
  {
    if (this.listener != null) {
      this.listener.onFlags(type, flags);
    }
  }
  
  @Override
  public void onCode(int code)
  {
    if (this.listener != null) {
      this.listener.onCode(code);
    }
  }
  
  @Override
  public void onToken(String text, int code, int flags, String state, boolean[] flags2)
  {
    if (this.listener != null) {
      this.listener.onToken(text, code, flags, state, flags2);
    }
  }
  
  @Override
  public void onNames(String[] names, boolean[] extra)
  {
    if (this.listener != null) {
      this.listener.onNames(names, extra);
    }
  }
  
  @Override
  public void onBlock(byte[] data, String state, long offset, int length)
  {
    if (this.listener != null) {
      this.listener.onBlock(data, state, offset, length);
    }
  }
}
