/*
 * Wraps a ProtocolClient and relays its callbacks to an optional ClientEventSink. The constructor
 * makes this object the client's callback, and also the second argument when no param is given. It
 * then applies default settings while the client's initializing flag is set. Send and property
 * calls rethrow EngineException unchecked as EngineRuntimeException. Each on... callback forwards
 * its arguments unchanged and does nothing without a listener.
 */
package BelviLin;

// Server specific client
public class PlainSession implements SessionCallback
{
	private ProtocolClient client = null;
	private ClientEventSink listener = null;

	public PlainSession()
	{
		this(null);
	}

	public PlainSession(ClientEventSink sink)
	{
		this(sink, null);
	}

	public PlainSession(ClientEventSink sink, Object param)
	{
		listener = sink;

		// An EngineException here is swallowed, leaving only the settings applied before it.
		try
		{
			client = new ProtocolClient(this, param == null ? this : param);
			client.initializing = true;

			client.setEnabled(false);
			client.setPrompt("");
			client.setRetryCount(0);
			client.setHost("");
			client.setDebug(false);
			client.setMode(0);
			client.setTimeout(60);
		}
		catch (EngineException e)
		{
		}

		// Cleared after the try, so initializing is reset even when a setter threw.
		client.initializing = false;
	}

	public void sendRaw(String name)
	{
		try
		{
			// One-argument command; sendFormatted below builds the four-part form.
			CommandMessage message = new CommandMessage(name);

			client.send(message);
		}
		catch (EngineException e)
		{
			throw new EngineRuntimeException(e);
		}
	}

	public void sendFormatted(int type, String events, String blocks, String chunks)
	{
		try
		{
			CommandMessage message = new CommandMessage(type, events, blocks, chunks);

			client.send(message);
		}
		catch (EngineException e)
		{
			throw new EngineRuntimeException(e);
		}
	}

	public String getValue(String name)
	{
		try
		{
			return client.getProperty(name);
		}
		catch (EngineException e)
		{
			throw new EngineRuntimeException(e);
		}
	}

	@Override
	public void onStatus(int msg)
	{
		if (listener != null)
		{
			listener.onStatus(msg);
		}
	}

	@Override
	public void onEvent(int id, String text)
	{
		if (listener != null)
		{
			listener.onEvent(id, text);
		}
	}

	@Override
	public void onFlags(int type, int intParam, boolean[] flags)
	{
		if (listener != null)
		{
			listener.onFlags(type, intParam, flags);
		}
	}

	@Override
	public void onPair(String name, String value)
	{
		if (listener != null)
		{
			listener.onPair(name, value);
		}
	}

	@Override
	public void onRecord(int type, String name, String value)
	{
		if (listener != null)
		{
			listener.onRecord(type, name, value);
		}
	}

	@Override
	public void onProgress(int id, long size, long limit, int status)
	{
		if (listener != null)
		{
			listener.onProgress(id, size, limit, status);
		}
	}

	@Override
	public void onBlock(byte[] buffer, String type, String name, String text, boolean[] flags)
	{
		if (listener != null)
		{
			listener.onBlock(buffer, type, name, text, flags);
		}
	}

	@Override
	public void onMessage(String value)
	{
		if (listener != null)
		{
			listener.onMessage(value);
		}
	}

	@Override
	public void onCode(int code)
	{
		if (listener != null)
		{
			listener.onCode(code);
		}
	}

	@Override
	public void onChunk(int code, long size, int len, byte[] data)
	{
		if (listener != null)
		{
			listener.onChunk(code, size, len, data);
		}
	}
}
