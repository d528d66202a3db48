package BelviLin;

// Server specific client
public class EncryptedSession implements EncryptedCallback
{
	private CryptoSession client = null;
	private EncryptedListener listener = null;

	/// Creates new session object.
	public EncryptedSession()
	{
		this(null);
	}

	/**
	 * Creates new session object with specified listener.
	 *
	 * @param sink Listener for server events and data to receive.
	 */
	public EncryptedSession(EncryptedListener sink)
	{
		this(sink, null);
	}

	/**
	 * Creates new session object with specified listener.
	 *
	 * @param sink Listener for server events and data to receive.
	 */
	public EncryptedSession(EncryptedListener sink, Object param)
	{
		listener = sink;

		try
		{
			client = new CryptoSession(this, param == null ? this : param);
			client.initializing = true;

			client.setEnabled(false);
			client.setKey("");
			client.setUseIv(false);
			client.setIv("");
			client.setSalt("");
			client.setMac("");
			client.setPadding("");
			client.setAlgorithm("3DES");
			client.setCipherMode("");
			client.setPassphrase("");
			client.setKeySize(0);
			client.setPrefix("");
			client.setSuffix("");
			client.setHeader("");
			client.setFooter("");
			client.setSeparator("");
			client.setTerminator("");
			client.setEncoding("");
			client.setCharset("");
			client.setLabel("");
			client.setTag("");
			client.setRealm("");
			client.setCompressed(false);
			client.setSource("");
			client.setTarget("");
			client.setDigest("");
			client.setPublicKey("");
			client.setPrivateKey("");
			client.setCertificate("");
			client.setProtocol("");
			client.setCheckMode(false);
			client.setAppend(false);
			client.setName("");
			client.setPath("");
			client.setAlias("");
			client.setFlag(false);
			client.setKeyAlias("");
			client.setHashName("sha-256");
			client.setMode(0);
			client.setNamespace("");
			client.setScope("");
			client.setTimeout(60);
			client.setBlockSize("");
			client.setPadMode("");
			client.setInitial("");
		}
		catch (EngineException e)
		{
		}

		client.initializing = false;
	}


	/**
	 * Sends raw command to server.
	 *
	 * @param command Command or string to send to server.
	 */
	public void sendRaw(String command)
	{
		try
		{
			CommandMessage message = new CommandMessage(command);

			client.send(message);
		}
		catch (EngineException e)
		{
			throw new EngineRuntimeException(e);
		}
	}

	/**
	 * Sends formatted command to server.
	 *
	 * @param command Command code to send to server.
	 */
	public void sendFormatted(int command, String pairs, String records, String blocks)
	{
		try
		{
			CommandMessage message = new CommandMessage(command, pairs, records, blocks);

			client.send(message);
		}
		catch (EngineException e)
		{
			throw new EngineRuntimeException(e);
		}
	}

	/**
	 * Returns value of the protocol client property.
	 *
	 * @param name of the property to obtained.
	 */
	public String getValue(String name) {
		try {
			return client.getProperty(name);
		} catch (EngineException e) {
			throw new EngineRuntimeException(e);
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
	public void onWarning(int code, String value)
	{
		if (listener != null)
		{
			listener.onWarning(code, value);
		}
	}

	@Override
	public void onInfo(int code, String value)
	{
		if (listener != null)
		{
			listener.onInfo(code, value);
		}
	}

	@Override
	public void onFlags(String type, boolean[] flags)
	{
		if (listener != null)
		{
			listener.onFlags(type, flags);
		}
	}

	@Override
	public void onHeader(String name, String value, String space, String prefix, String text, boolean required)
	{
		if (listener != null)
		{
			listener.onHeader(name, value, space, prefix, text, required);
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
	public void onChunk(int code, long size, int len, byte[] data)
	{
		if (listener != null)
		{
			listener.onChunk(code, size, len, data);
		}
	}

}
