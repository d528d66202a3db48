/*
 * Wraps a ProtocolEngine and makes itself the engine's callback target, so engine events arrive
 * here and are passed to an optional listener. Each callback is dropped silently when no listener
 * was supplied. The send and query methods call the engine and rethrow its checked EngineException
 * wrapped in the unchecked EngineRuntimeException, so callers need no throws clause.
 */
package BelviLin;

public class ForwardingHandler
  implements EngineCallbacks
{
  private ProtocolEngine engine = null;
  /**
   * May be null; each callback checks it before forwarding.
   */
  private EngineCallbacks listener = null;
  
  public ForwardingHandler()
  {
    // Builds a handler whose engine events go nowhere until a listener exists.
    this(null);
  }
  
  public ForwardingHandler(EngineCallbacks h)
  {
    this(h, null);
  }
  
  public ForwardingHandler(EngineCallbacks h, Object parent)
  {
    listener = h;
    try
    {
      // Without a parent argument the handler itself is passed as the engine's parent object.
      engine = new ProtocolEngine(this, parent == null ? this : parent);
      // configuring stays true only while the initial settings below are applied, and is cleared
      // after the try block whether or not they all succeeded.
      engine.configuring = true;
      engine.setEnabled(false);
      engine.setMode(0);
      engine.setLabel("");
      engine.setIndex(0);
      engine.setTimeout(60);
    }
    catch (EngineException localEngineException) {}
    engine.configuring = false;
  }
  
  public void sendString(String raw)
  {
    try
    {
      // The raw text goes to the engine as a single CommandMessage.
      engine.send(new CommandMessage(raw));
    }
    catch (EngineException e)
    {
      throw new EngineRuntimeException(e);
    }
  }
  
  public void sendCommand(int cmdId, String arg1, String arg2, String arg3)
  {
    try
    {
      // All three argument strings travel in one CommandMessage with the command id.
      engine.send(new CommandMessage(cmdId, arg1, arg2, arg3));
    }
    catch (EngineException e)
    {
      throw new EngineRuntimeException(e);
    }
  }
  
  public String getString(String s)
  {
    try
    {
      // Returns the engine's answer for the given query string unchanged.
      return engine.query(s);
    }
    catch (EngineException e)
    {
      throw new EngineRuntimeException(e);
    }
  }
  
  @Override
  public void onStatus(int b, String s)
  {
    if (listener != null) {
      listener.onStatus(b, s);
    }
  }
  
  @Override
  public void onCommandMessage(String s, int cmdId, String message)
  {
    if (listener != null) {
      listener.onCommandMessage(s, cmdId, message);
    }
  }
  
  @Override
  public void onCommandSent(int cmdId, String message)
  {
    if (listener != null) {
      listener.onCommandSent(cmdId, message);
    }
  }
  
  @Override
  public void onCommandReply(int cmdId, String message)
  {
    if (listener != null) {
      listener.onCommandReply(cmdId, message);
    }
  }
  
  @Override
  public void onCommandDetail(int cmdId, String m1, String m2)
  {
    if (listener != null) {
      listener.onCommandDetail(cmdId, m1, m2);
    }
  }
  
  @Override
  public void onProgress(int len, int numRead, int cmdId, int id)
  {
    if (listener != null) {
      listener.onProgress(len, numRead, cmdId, id);
    }
  }
  
  @Override
  public void onDataSent(int numRead, String numRows, int len, byte[] b, boolean isLast, boolean isUpload)
  {
    if (listener != null) {
      listener.onDataSent(numRead, numRows, len, b, isLast, isUpload);
    }
  }
  
  @Override
  public void onDataReceived(int numWritten, String numRows, int len, byte[] b, boolean isLast, boolean isDownload)
  {
    if (listener != null) {
      listener.onDataReceived(numWritten, numRows, len, b, isLast, isDownload);
    }
  }
  
  @Override
  public void onFinished()
  {
    if (listener != null) {
      listener.onFinished();
    }
  }
  
  @Override
  public void onVerify(byte[] b, String ds, String algo, String user, boolean[] idleTimeFlags)
  {
    // The flag array is passed by reference, so values the listener writes into it are visible to
    // the engine after the call returns.
    if (listener != null) {
      listener.onVerify(b, ds, algo, user, idleTimeFlags);
    }
  }
  
  @Override
  public void onNotice(String reason)
  {
    if (listener != null) {
      listener.onNotice(reason);
    }
  }
  
  @Override
  public void onRetry(String message, int timeBetweenRetriesMS, int maxRetries)
  {
    if (listener != null) {
      listener.onRetry(message, timeBetweenRetriesMS, maxRetries);
    }
  }
  
  @Override
  public void onWait(String message, int timeToWaitMilliseconds)
  {
    if (listener != null) {
      listener.onWait(message, timeToWaitMilliseconds);
    }
  }
}
