/*
 * Wraps a sender engine, gives it fixed defaults at construction and relays each engine event to
 * an optional listener. Commands and config queries go straight to the engine, and its checked
 * EngineException is rethrown as an unchecked EngineRuntimeException. Every event method does
 * nothing when no listener was supplied.
 */
package BelviLin;

public class EdiGisbSender implements SenderEvents
{
	private GisbSenderEngine component;
	private SenderListener listener;

	public EdiGisbSender()
	{
		this((SenderListener)null);
	}

	public EdiGisbSender(SenderListener listener)
	{
		this(listener, (Object)null);
	}

	/**
	 * When owner is null the engine gets this wrapper as owner; the engine also receives this
	 * wrapper as its event sink.
	 */
	public EdiGisbSender(SenderListener listener, Object owner)
	{
		this.component = null;
		this.listener = null;
		this.listener = listener;

		try
		{
			this.component = new GisbSenderEngine(this, owner == null ? this : owner);
			// The initializing flag stays set while the defaults are applied and is cleared
			// afterwards, even when a setter throws and the catch swallows it.
			this.component.initializing = true;
			this.component.setCompressionEnabled(false);
			this.component.setFromId("");
			this.component.setToId("");
			this.component.setAsyncReceipt(false);
			// Defaults leave compression, encryption and asynchronous receipt off, ids and data
			// empty, the timeout at 60, and the receipt type at gisb-acknowledgement-receipt.
			this.component.setVersion("1.6");
			this.component.setTransactionId("");
			this.component.setEdiData(new byte[0]);
			this.component.setReceiptOptions("signed-receipt-protocol=optional, pgp-signature; signed-receipt-micalg=optional, sha1, md5");
			this.component.setReceiptTo("");
			this.component.setReceiptType("gisb-acknowledgement-receipt");
			this.component.setReceiptData(new byte[0]);
			this.component.setEncryptionEnabled(false);
			this.component.setSignatureAlgorithm(0);
			this.component.setUrl("");
			this.component.setTimeout(60);
			this.component.setLocalHost("");
			this.component.setDescription("IPWorks EDI GISBSender Component - www.nsoftware.com");
		}
		catch (EngineException e)
		{
		}

		this.component.initializing = false;
	}

	/**
	 * Wraps the text in a CommandMessage; an engine failure surfaces as EngineRuntimeException.
	 */
	public void sendCommand(String command)
	{
		try
		{
			this.component.execute(new CommandMessage(command));
		}
		catch (EngineException e)
		{
			throw new EngineRuntimeException(e);
		}
	}

	/**
	 * Same as the single-text form, but builds the message from a code and three strings.
	 */
	public void sendCommand(int code, String first, String second, String third)
	{
		try
		{
			this.component.execute(new CommandMessage(code, first, second, third));
		}
		catch (EngineException e)
		{
			throw new EngineRuntimeException(e);
		}
	}

	/**
	 * Returns the engine's answer for the setting string, converting engine failures the same way.
	 */
	public String config(String setting)
	{
		try
		{
			return this.component.config(setting);
		}
		catch (EngineException e)
		{
			throw new EngineRuntimeException(e);
		}
	}

	@Override
	public void fireConnected(int code, String description)
	{
		if (this.listener != null)
		{
			this.listener.onConnected(code, description);
		}
	}

	@Override
	public void fireDisconnected(int code, String description)
	{
		if (this.listener != null)
		{
			this.listener.onDisconnected(code, description);
		}
	}

	@Override
	public void fireError(int code, String description)
	{
		if (this.listener != null)
		{
			this.listener.onError(code, description);
		}
	}

	@Override
	public void fireHeader(String field, String value)
	{
		if (this.listener != null)
		{
			this.listener.onHeader(field, value);
		}
	}

	@Override
	public void fireData(String name, byte[] data)
	{
		if (this.listener != null)
		{
			this.listener.onData(name, data);
		}
	}

	/**
	 * accept is handed on as the same array, so a value the listener stores in it is visible to
	 * the caller.
	 */
	@Override
	public void fireServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept)
	{
		if (this.listener != null)
		{
			this.listener.onServerAuthentication(certificate, subject, issuer, status, accept);
		}
	}

	@Override
	public void fireStatus(String message)
	{
		if (this.listener != null)
		{
			this.listener.onStatus(message);
		}
	}

	/**
	 * Direction, byte count, percent done and the data chunk are forwarded unchanged.
	 */
	@Override
	public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] data)
	{
		if (this.listener != null)
		{
			this.listener.onTransfer(direction, bytesTransferred, percentDone, data);
		}
	}
}
