/*
 * Creates a SignatureEngine, loads its defaults, and relays the engine's callbacks to an optional
 * SignatureListener. The defaults are inactive, mode 0, and empty input and output data, and they
 * are set while the engine's initializing flag is raised. The engine's owner is the supplied
 * object or, when none is given, this relay. decryptValue delegates to the engine and turns its
 * checked EngineException into an EngineRuntimeException. Every fire method forwards its arguments
 * unchanged, and does nothing when no listener was supplied.
 */
package BelviLin;

public class SignatureEventRelay implements SignatureSink
{
	/**
	 * Created in the constructor with this relay as its sink; within this class it is used only
	 * for decryption.
	 */
	private SignatureEngine engine = null;

	/**
	 * Left null by the no-argument constructor, and in that case all events are dropped.
	 */
	private SignatureListener listener = null;

	public SignatureEventRelay()
	{
		this(null);
	}

	public SignatureEventRelay(SignatureListener listener)
	{
		this(listener, null);
	}

	public SignatureEventRelay(SignatureListener listener, Object owner)
	{
		this.listener = listener;

		try
		{
			// When no owner is supplied, the relay itself is passed as the owner.
			engine = new SignatureEngine(this, (owner == null) ? this
					: owner);

			// The flag is raised only while the defaults below are applied.
			engine.initializing = true;

			engine.setActive(false);
			engine.setMode(0);
			engine.setInputData("");
			engine.setOutputData("");

		}
		catch (EngineException localErr)
		{
			// failures while applying the defaults are ignored
		}

		// Runs even when a setter threw, because the catch above swallows EngineException.
		engine.initializing = false;
	}

	public String decryptValue(String encryptedValue)
	{
		try
		{
			return engine.decrypt(encryptedValue);
		}
		catch (EngineException localErr)
		{
			// Wraps the checked exception so callers of decryptValue need not declare it.
			throw new EngineRuntimeException(localErr);
		}
	}

	@Override
	public void fireSignatureStatus(String signatureData, String signature, int type,
			String data)
	{
		if (listener != null)
			listener.onSignatureStatus(signatureData, signature, type, data);
	}

	@Override
	public void fireTransform(String signatureData, String signatureValue,
			String transformName)
	{
		if (listener != null)
			listener.onTransform(signatureData, signatureValue, transformName);
	}

	@Override
	public void fireComplete()
	{
		if (listener != null)
			listener.onComplete();
	}

	@Override
	public void fireSignatureResult(String signatureData, String signatureValue, int type,
			String data)
	{
		if (listener != null)
			listener.onSignatureResult(signatureData, signatureValue, type, data);
	}

	@Override
	public void fireError(int type, String data)
	{
		if (listener != null)
			listener.onError(type, data);
	}

	@Override
	public void fireStatus(String subscriberId, String statusData)
	{
		if (listener != null)
			listener.onStatus(subscriberId, statusData);
	}

	@Override
	public void fireVerifyKey(String signatureData, String signatureValue,
			String verifyKeyName, String verifyKeyValue)
	{
		if (listener != null)
			listener.onVerifyKey(signatureData, signatureValue, verifyKeyName, verifyKeyValue);
	}

	@Override
	public void fireMessageInfo(String messageType, String messageId, String recipientUri)
	{
		if (listener != null)
			listener.onMessageInfo(messageType, messageId, recipientUri);
	}

	@Override
	public void fireSignedData(String signatureData, String signatureValue, String signedData)
	{
		if (listener != null)
			listener.onSignedData(signatureData, signatureValue, signedData);
	}

	@Override
	public void fireMessage(String messageString)
	{
		if (listener != null)
			listener.onMessage(messageString);
	}

	@Override
	public void fireSignatureDetails(String signatureData, String signatureValue, String signedData,
			String details)
	{
		if (listener != null)
			listener.onSignatureDetails(signatureData, signatureValue, signedData, details);
	}

	/**
	 * All eight values are passed to onRecord in the same order they arrive.
	 */
	@Override
	public void fireRecord(int type, String data, int type2, String data2, String fileId, String name, String value, int messageId)
	{
		if (listener != null)
			listener.onRecord(type, data, type2, data2, fileId, name, value, messageId);
	}
}
