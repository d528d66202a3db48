/*
 * Relays engine callbacks to an optional EventSink. Each report method calls the sink's matching
 * on-method and drops the event when no sink was given. The constructors all end in the
 * three-argument form, which creates a ComponentCore with this forwarder as owner and the parent,
 * or itself, as parent. It sets the component's defaults while initializing is true. convert
 * passes a configuration string to that component.
 */
package BelviLin;

public class EventForwarder implements CertificateHolder  {
  private ComponentCore component = null;
  private EventSink sink = null;
  public EventForwarder() {
    this(null);
  }
  public EventForwarder(EventSink eventSink) {
    this(eventSink, null);
  }
  /**
   * Setup errors from ComponentCore are swallowed, and initializing is cleared after the try, so
   * the flag is reset whether or not a setter threw.
   */
  public EventForwarder(EventSink eventSink, Object parent) {
        sink = eventSink;
        try {
            component = new ComponentCore(this, (parent == null) ? this : parent);
            component.initializing = true;
            component.setEnabled(false);
            component.setIndex(0);
            component.setName("");
            component.setValue("");
        } catch (EngineException e) {
            // setup errors are ignored; the component keeps its defaults
        }
        component.initializing = false;
    } 
  /**
   * Delegates to ComponentCore.config and rethrows its checked EngineException as the unchecked
   * EngineRuntimeException, so callers need no throws clause.
   */
  public String convert(String val) {
    try {
      return component.config(val);
    }
    catch (EngineException e) {
      throw new EngineRuntimeException(e);
    }
  }
  @Override
    public void reportStatus(String module, String procedure, int code, String description) {
        if (sink != null)
            sink.onStatus(module, procedure, code, description);
    }

    @Override
    public void reportInfo(String module, String procedure, String description) {
        if (sink != null)
            sink.onInfo(module, procedure, description);
    }

    @Override
    public void reportDone() {
        if (sink != null)
            sink.onDone();
    }

    @Override
    public void reportError(String module, String procedure, int code, String description) {
        if (sink != null)
            sink.onError(module, procedure, code, description);
    }

    @Override
    public void reportCode(int code, String description) {
        if (sink != null)
            sink.onCode(code, description);
    }

    @Override
    public void reportPair(String name, String value) {
        if (sink != null)
            sink.onPair(name, value);
    }

    @Override
    public void reportDetail(String module, String procedure, String name, String value) {
        if (sink != null)
            sink.onDetail(module, procedure, name, value);
    }

    @Override
    public void reportNotice(String module, String procedure, String description) {
        if (sink != null)
            sink.onNotice(module, procedure, description);
    }

    @Override
    public void reportWarning(String module, String procedure, String description) {
        if (sink != null)
            sink.onWarning(module, procedure, description);
    }

    @Override
    public void reportText(String text) {
        if (sink != null)
            sink.onText(text);
    }

    @Override
    public void reportRecord(String module, String procedure, String name, String value) {
        if (sink != null)
            sink.onRecord(module, procedure, name, value);
    }

    @Override
    public void reportFailure(int frame, String module, int id, String subtype, String detail, String value, String help, int code) {
        if (sink != null)
            sink.onFailure(frame, module, id, subtype, detail, value, help, code);
    }

}
