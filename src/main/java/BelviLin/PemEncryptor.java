package BelviLin;

public class PemEncryptor implements ProgressCallback
{

	private EncryptionEngine cipher = null;
	private ProgressListener listener = null;

	public PemEncryptor()
	{
		this(null);
	}

	public PemEncryptor(ProgressListener listener)
	{
		this(listener, null);
	}

	public PemEncryptor(ProgressListener listener, Object parent)
	{
		this.listener = listener;
		try
		{
			cipher = new EncryptionEngine(this, (parent == null ? this : parent));
			cipher.initializing = true;
			cipher.setUseHex(false);
			cipher.setOverwrite(false);
			cipher.setInputData(new byte[0]);
			cipher.setStrict(false);
			cipher.setAlgorithm("3DES");
			cipher.setMode(1);
			cipher.setKeyPassword("");
			cipher.setIv(new byte[0]);
			cipher.setKeyName("");
			cipher.setEncoding("PEM");
			cipher.setHashAlgorithm("SHA256");
			cipher.setCompress(false);
			cipher.setDetached(false);
		}
		catch (EngineException e) {} //ignore ex
		cipher.initializing = false;
	}

	public String encrypt(String data)
	{
		try
		{
			return cipher.encode(data);
		}
		catch (EngineException ex)
		{
			throw new EngineRuntimeException(ex);
		}
	}

	@Override
	public void onStatus(int code, String data)
	{
		if (listener != null) listener.onStatus(code, data);
	}

	@Override
	public void onOperation(int optType, String id, String fname)
	{
		if (listener != null)
			listener.onOperation(optType, id, fname);
	}

	@Override
	public void onChange(String field, String value,
		String oldValue, String newValue)
	{
		if (listener != null) listener.onChange(
			field, value, oldValue, newValue);
	}

	@Override
	public void onKeyData(String fmt,
		String origSize, String encSize, byte[] key)
	{
		if (listener != null)
			listener.onKeyData(fmt, origSize, encSize, key);
	}

};
