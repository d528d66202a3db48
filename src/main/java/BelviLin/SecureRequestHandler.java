/*
 * Adapter that owns a SecureSession, sets its initial values in the constructor and forwards
 * setters and getters to it. It also relays the session's transfer callbacks to an optional
 * listener. The session gets this object as its event sink, and also as its owner when none is
 * given. Outside the constructor, EngineExceptions from forwarded calls are rethrown as
 * EngineRuntimeException. During construction they are caught and ignored.
 */
package BelviLin;

public class SecureRequestHandler implements TransferEvents
{
  private SecureSession session = null;
  private TransferEvents listener = null;

  public SecureRequestHandler()
  {
    this(null);
  }

  public SecureRequestHandler(TransferEvents listener)
  {
    this(listener, null);
  }
  public SecureRequestHandler(TransferEvents listener,
                              Object owner)
  {
    this.listener = listener;

    try
    {
      session = new SecureSession(this, owner != null ? owner : this);
      // configuring stays true while the initial values are applied. It is reset after the try
      // block, whether or not one of these setters threw.
      session.configuring = true;

      session.setStrictMode(false);
      session.setData("MY".getBytes());
      session.setPassword("");
      session.setFlags(0);
      session.setFormat("PFX");
      session.setEnabled(true);
    }
    catch(EngineException exc) {}

    session.configuring = false;
  }

  public void setListener(TransferEvents lsn)
  {
    listener = lsn;
  }

  public void setPayload(byte[] bytes)
  {
    try
    {
      // The array is cloned, so later changes by the caller do not reach the message. A null
      // payload is passed on as null.
      session.setMessage(new CommandMessage(bytes != null ? (byte[])bytes.clone() : null));
    }
    catch(EngineException exc)
    {
      throw new EngineRuntimeException(exc);
    }
  }

  public void addFieldDescriptor(int size, String type,
                                 String name, String value)
  {
    try
    {
      // Each call builds a new CommandMessage from the size, type, name and value and hands it to
      // setMessage.
      session.setMessage(new CommandMessage(size, type, name, value));
    }
    catch(EngineException exc)
    {
      throw new EngineRuntimeException(exc);
    }
  }

  public void addFieldDescriptor(int size, String type,
                                 String name, String value, String date)
  {
    try
    {
      // Same as the four-argument form, with a date string added to the message.
      session.setMessage(new CommandMessage(size, type, name, value, date));
    }
    catch(EngineException exc)
    {
      throw new EngineRuntimeException(exc);
    }
  }

  public String getServerVersion()
  {
    return session.getInfo().getServerVersion();
  }

  public String getProductName()
  {
    return session.getInfo().getProductName();
  }

  public String getDatabaseName()
  {
    return session.getInfo().getDatabaseName();
  }

  public String getUserName()
  {
    return session.getInfo().getUserName();
  }

  public String getCharacterSet()
  {
    return session.getInfo().getCharacterSet();
  }

  public String getTimeZone()
  {
    return session.getInfo().getTimeZone();
  }

  public String getHostName()
  {
    return session.getInfo().getHostName();
  }

  public void setRawPayload(byte[] data)
  {
    try
    {
      // Cloned for the same reason as in setPayload, so the session keeps its own copy of the
      // bytes.
      session.setData(data != null ? (byte[])data.clone() : null);
    }
    catch(EngineException exc)
    {
      throw new EngineRuntimeException(exc);
    }
  }

  public void setEncodedValue(String value)
  {
    try
    {
      // The string is encoded with the session's charset at the time of the call, so changing the
      // charset first changes the stored bytes.
      session.setData(StringEncoder.encode(value, session.getCharset()));
    }
    catch(EngineException exc)
    {
      throw new EngineRuntimeException(exc);
    }
  }

  public void setFlags(int flags)
  {
    try
    {
      session.setFlags(flags);
    }
    catch(EngineException exc)
    {
      throw new EngineRuntimeException(exc);
    }
  }

  public String getOption(String option)
  {
    try
    {
      return session.getOption(option);
    }
    catch(EngineException exc)
    {
      throw new EngineRuntimeException(exc);
    }
  }

  public String getStatus()
  {
    try
    {
      return session.getStatus();
    }
    catch(EngineException exc)
    {
      throw new EngineRuntimeException(exc);
    }
  }

  public void reset()
  {
    try
    {
      session.reset();
    }
    catch(EngineException exc)
    {
      throw new EngineRuntimeException(exc);
    }
  }

  @Override
  public void onData(byte[] buffer,
                     String errMessage,
                     String srcfile,
                     String type,
                     int bwritten,
                     int total)
  {
    // Callbacks are dropped while no listener is set. setListener can attach or replace one later.
    if(listener != null)
      listener.onData(buffer, errMessage, srcfile, type, bwritten, total);
  }

  @Override
  public void onPrompt(byte[] buffer,
                       String prompt,
                       String instring,
                       String type,
                       boolean isBeginning)
  {
    if(listener != null)
      listener.onPrompt(buffer, prompt, instring, type, isBeginning);
  }

  @Override
  public void onStatus(int payloadSize, String type, String content)
  {
    if(listener != null)
      listener.onStatus(payloadSize, type, content);
  }
}
