/*
 * Creates an As4Engine, loads its default settings, and relays the engine's callbacks to an
 * optional As4Listener. The engine is given this wrapper as its callback target, and either the
 * supplied owner or the wrapper itself as owner. The defaults are set while the engine's
 * initializing flag is raised. Each fire method forwards its arguments unchanged to the listener
 * method of the same shape. decryptValue delegates to the engine and turns its checked exception
 * into an unchecked one.
 */
package BelviLin;

public class As4MessageWrapper implements As4Callback
{
	private As4Engine engine = null;

	/**
	 * May be null, as with the no-argument constructor; every fire method then does nothing.
	 */
	private As4Listener listener = null;

	public As4MessageWrapper()
	{
		this(null);
	}

	public As4MessageWrapper(As4Listener listener)
	{
		this(listener, null);
	}

	public As4MessageWrapper(As4Listener listener, Object owner)
	{
		this.listener = listener;

		try
		{
			// When no owner is supplied, the wrapper itself is passed as the owner.
			engine = new As4Engine(this, (owner == null) ?  this : owner);

			// The flag is raised only while the defaults below are applied, and is lowered after
			// the try block.
			engine.initializing = true;

			engine.setActive(false);
			engine.setAgreementRef("");
			engine.setConversationId("");
			engine.setFromId("");
			engine.setEncryptionAlgorithm("AES128GCM");
			engine.setToId("");
			engine.setMessageId("");
			engine.setRefToMessageId("");
			engine.setMessageType(0);
			engine.setReceiptType(0);
			engine.setFromRole("");
			engine.setToRole("");
			engine.setService("http://docs.oasis-open.org/ebxml-msg/as4/200902/service");
			engine.setAction("http://docs.oasis-open.org/ebxml-msg/as4/200902/action");
			engine.setServiceType("");
			engine.setSignatureHashAlgorithm("sha-256");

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
			// Wraps the checked EngineException so callers need not declare it.
			throw new EngineRuntimeException(localErr);
		}

	}

	@Override
	public void fireError(int type, String data)
	{
		if (listener != null)
			listener.onError(type, data);
	}

	@Override
	public void fireSignatureInfo(String signatureData, String signature)
	{
		if (listener != null)
			listener.onSignatureInfo(signatureData, signature);
	}

	@Override
	public void firePackageFile(String messagePackageName, String messageFileName, String messagePayload, String indexFile)
	{
		if (listener != null)
			listener.onPackageFile(messagePackageName, messageFileName, messagePayload, indexFile);
	}

	@Override
	public void firePayloadData(String messagePackageName, String messageIndexStatus, String payloadSize, byte[] data)
	{
		if (listener != null)
			listener.onPayloadData(messagePackageName, messageIndexStatus, payloadSize, data);
	}

	@Override
	public void fireReferenceCheck(String messagePackageName, String[] referenceNames, String messagePayloads, boolean[] isValids)
	{
		if (listener != null)
			listener.onReferenceCheck(messagePackageName, referenceNames, messagePayloads, isValids);
	}

}
