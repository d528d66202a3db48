package BelviLin;

public class CipherEngine implements TextEventSink {
	private CipherCore engine = null;
	private TextEventListener listener = null;

	/**
	 * Constructor.
	 */
	public CipherEngine() {
		this(null);
	}

	/**
	 * Constructor taking event sink for callbacks.
	 */
	public CipherEngine(final TextEventListener aListener) {
		this(aListener, null);
	}

	/**
	 * Constructor taking event sink for callbacks and issuer.
	 */
	public CipherEngine(final TextEventListener aListener, final Object issuer) {
		listener = aListener;
		try {
			if (null == issuer) {
				engine = new CipherCore(this, this);
			} else {
				engine = new CipherCore(this, issuer);
			}
			engine.configuring = true;
			engine.setCompressed(false);
			engine.setTrace(false);
		} catch (final EngineException ee) {
		}
		engine.configuring = false;
	}

	public String decryptString(final String input) {
		try {
			return engine.process(input);
		} catch (final EngineException ee) {
			throw new EngineRuntimeException(ee);
		}
	}

	// forwards to the listener, if any
	@Override
	public void reportError(final int code, final String data) {
		if (listener != null) {
			listener.onError(code, data);
		}
	}

	// forwards to the listener, if any
	@Override
	public void reportFlags(final long data, final int length, final int kind, final boolean[] flags) {
		if (listener != null) {
			listener.onFlags(data, length, kind, flags);
		}
	}

	// forwards to the listener, if any
	@Override
	public void reportText(final String data) {
		if (listener != null) {
			listener.onText(data);
		}
	}
}
