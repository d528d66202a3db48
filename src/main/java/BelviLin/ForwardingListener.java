package BelviLin;

/**
 * Listener for sending all events to the handler specified in the
 * constructor.
 */

public class ForwardingListener implements ComponentEventListener {
  
  private XmlParser parser = null;
  
  private ComponentEventHandler handler = null;
  
  /**
   * Creates a new instance without a handler.
   */
  public ForwardingListener(){
    this(null);
  }
  
  /**
   * Constructs a new instance with the specified handler to use for events.
   */
  public ForwardingListener(ComponentEventHandler handler) {
    this(handler, null);
  }
  
  /**
   * Creates a new instance with the given handler as target of the events.
   */
  public ForwardingListener(ComponentEventHandler handler, Object source){
    this.handler = handler;
    
    // for text decoding
    try {
      parser = 
        new XmlParser(this, (source == null) ? this : source);
      parser.initializing = true;
      parser.setValidate(false);
      parser.setFlags(0);
      parser.setTimeout(60);
    } catch (EngineException e) {
      // intentionally ignored
    }
    parser.initializing = false;
  }
  
  /**
   * Explicit decoding of text into a string, this can be used to decode
   * data held within event data before passing it to the underlying handler.
   */
  public String decodeText(String text) {
    try {
      return parser.decode(text);
    } catch (EngineException e) {
      throw new EngineRuntimeException(e);
    }
  }

  @Override
  public void onError(int code, String description) {
    if(handler != null)
      handler.onError(code, description);
  }

  @Override
  public void onLog(int level, String message, String type) {
    if(handler != null)
      handler.onLog(level, message, type);
  }

  @Override
  public void onProgress(int code, String text, int value, String detail,
      boolean flag) {
    if(handler != null)
      handler.onProgress(code, text, value, detail, flag);
  }

  @Override
  public void onSslServerAuthentication(String host, int port, byte[] certEncoded, String certSubject,
      String certIssuer, String status, boolean[] accept) {
    if(handler != null)
      handler.onSslServerAuthentication(host, port, certEncoded, certSubject, certIssuer, status, accept);
  }

  @Override
  public void onConnectionStatus(String event, int code, String description) {
    if(handler != null)
      handler.onConnectionStatus(event, code, description);
  }
}
