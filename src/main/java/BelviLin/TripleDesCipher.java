/*
 * Wraps a TripleDesCore set up for 3DES and forwards its callbacks to an optional listener. The
 * cipher registers itself as the engine's event sink. encryptString passes text through
 * engine.process and turns an EngineException into the unchecked EngineRuntimeException. The
 * shorter constructors chain down to the two-argument one, which does all of the setup.
 */
package BelviLin;

public class TripleDesCipher implements CipherEventSink {
	private TripleDesCore engine = null;
	private CipherEventListener listener = null;

	/**
	 * Constructor.
	 */
	public TripleDesCipher() {
		this(null);
	}

	/**
	 * Constructor taking event sink for callbacks.
	 */
	public TripleDesCipher(final CipherEventListener aListener) {
		this(aListener, null);
	}

	/**
	 * Constructor taking event sink for callbacks and issuer.
	 */
	public TripleDesCipher(final CipherEventListener aListener, final Object issuer) {
		listener = aListener;
		try {
			if (null == issuer) {
				// Without an issuer, this object fills both engine arguments.
				engine = new TripleDesCore(this, this);
			} else {
				engine = new TripleDesCore(this, issuer);
			}
			// The setters run while configuring is true. The flag is cleared after the try, so it
			// also ends false when a setter throws and the remaining setters are skipped.
			engine.configuring = true;
			engine.setCompressed(false);
			engine.setArmored(true);
			engine.setAlgorithm("3DES");
			engine.setPadded(true);
			engine.setStreaming(false);
			engine.setVerbose(false);
			engine.setPassword("");
			engine.setKey(new byte[0]);
			engine.setSalt("");
			engine.setIv("");
			engine.setUseMac(true);
			engine.setHashAlgorithm("SHA256");
			engine.setSigned(false);
			engine.setChecked(false);
		} catch (final EngineException ee) {
		}
		engine.configuring = false;
	}

	public String encryptString(final String input) {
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
	public void reportEntry(final String name, final String type, final String part, final String format) {
		if (listener != null) {
			listener.onEntry(name, type, part, format);
		}
	}

	// forwards to the listener, if any
	@Override
	public void reportBytes(final String name, final String type, final String format, final byte[] entry) {
		if (listener != null) {
			listener.onBytes(name, type, format, entry);
		}
	}
}
