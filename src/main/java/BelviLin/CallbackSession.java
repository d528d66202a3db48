/*
 * Wraps a SecureSession that reports back to this object, and passes its status and data callbacks
 * on to an optional SessionListener. The constructor sets every session setting to an empty or
 * neutral value, and decrypt delegates to the session.
 */
package BelviLin;

public class CallbackSession implements ResponseListener 
{
	private SecureSession session = null;
	private SessionListener listener = null;
	
	public CallbackSession()
	{
		this(null);
	}
	public CallbackSession(SessionListener listener)
	{
		this(listener, null);
	}
	public CallbackSession(SessionListener listener, Object owner)
	{
		this.listener = listener;
		try 
		{
			// A null owner makes this object the session's owner as well as its listener.
			session = new SecureSession(this, (owner==null) ? this : owner);
			session.configuring = true;
			session.setEnabled(false);
			session.setKeyId("");
			session.setKeyData(new byte[0]);
			session.setAlgorithm("");
			session.setEncoding("");
			session.setStatus("ok");
			session.setIv(new byte[0]);
			session.setMode("");
			session.setPadding("");
		} 
		catch (EngineException e) 
		{
		}
		// configuring is cleared after setup whether or not a setter threw.
		session.configuring = false;
	}
	public String decrypt(String cypher)
	{
		try 
		{
			return session.decrypt(cypher);
		} 
		catch (EngineException e) 
		{
			// Wraps the checked EngineException so decrypt can be called without a throws clause.
			throw new EngineRuntimeException(e);
		}
	}

	// ResponseListener implementation
	@Override
	public void onStatus(int engine, String message)
	{
		// With no listener, status and data callbacks are dropped.
		if (null != listener)
			listener.onStatus(engine, message);
	}
	@Override
	public void onData(String contentType, byte[] message)
	{
		if (null != listener)
			listener.onData(contentType, message);
	}
}
