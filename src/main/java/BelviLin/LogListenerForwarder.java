/*
 * Relays log callbacks to an optional LogEventSink and drops them when none was supplied. The
 * three-argument constructor builds the LogComponentCore and disables it during initialization. It
 * swallows setup errors and clears initializing afterwards. convert hands a configuration string
 * to that component and rethrows EngineException unchecked.
 */
package BelviLin;

public class LogListenerForwarder implements LogEvents  {
  private LogComponentCore component = null;
  private LogEventSink sink = null;
  
  public LogListenerForwarder() {
    this(null);
  }
  public LogListenerForwarder(LogEventSink eventSink) {
    this(eventSink, null);
  }
  public LogListenerForwarder(LogEventSink eventSink, Object parent) {
        sink = eventSink;
        try {
            component = new LogComponentCore(this, (parent == null) ? this : parent);
            component.initializing = true;
            component.setEnabled(false);
        } catch (EngineException e) {
            // setup errors are ignored; the component keeps its defaults
        }
        component.initializing = false;
    } 

  public String convert(String val) {
    try {
      return component.config(val);
    }
    catch (EngineException e) {
      throw new EngineRuntimeException(e);
    }
  }

    @Override
    public void reportCode(int code, String message) {
        if (sink != null)
            sink.onCode(code, message);
    }

    @Override
    public void reportList(String severity, String category, String username, String[] columns) {
        if (sink != null)
            sink.onList(severity, category, username, columns);
    }

    @Override
    public void reportText(String query) {
        if (sink != null)
            sink.onText(query);
    }
}
