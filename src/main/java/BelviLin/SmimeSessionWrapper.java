/*
 * Wraps a ProtocolEngine and relays its events to an optional listener. The constructor creates
 * the engine with this wrapper as its event sink and applies default settings while the engine's
 * configuring flag is set. The command and value methods forward to the engine and rethrow its
 * checked EngineException as the unchecked EngineRuntimeException. Each event callback passes its
 * arguments unchanged to the listener, and events are dropped when no listener was given.
 */
package BelviLin;

public class SmimeSessionWrapper implements EngineEvents {

    private ProtocolEngine engine = null;
    private EngineListener listener = null;

    public SmimeSessionWrapper() {
        this(null);
    }

    public SmimeSessionWrapper(EngineListener newListener) {
        this(newListener, null);
    }

    /**
     * When owner is null the wrapper itself is passed to the engine as owner.
     */
    public SmimeSessionWrapper(EngineListener newListener, Object owner) {
        listener = newListener;
        try {
            engine = new ProtocolEngine(this, (owner == null) ? this : owner);
            // The defaults below are applied with configuring true, and it is set back to false
            // after them.
            engine.configuring = true;
            engine.setStreaming(false);
            engine.setSenderId("");
            engine.setRecipientId("");
            engine.setProtocolVersion("1.0");
            engine.setCompressionFormat(0);
            engine.setEncryptionAlgorithm("3DES");
            engine.setSubject("");
            // Asks for a signed receipt with a sha-256 MIC, both marked optional.
            engine.setReceiptOptions("signed-receipt-protocol=optional, pkcs7-signature; signed-receipt-micalg=optional, sha-256");
            engine.setReceiptUrl("");
            engine.setReceiptRecipient("");
            // Receipts are requested by default, using the receipt options above.
            engine.setRequestReceipt(true);
            engine.setSigningCertificate("");
            engine.setCertificatePassword("");
            engine.setSigningAlgorithm("sha-256");
            engine.setSignatureFormat(0);
            engine.setMaxRetries(3);
            engine.setContentType("");
            engine.setTimeout(60);
            engine.setUrl("");
        } catch (EngineException ee) {
        }
        engine.configuring = false;
    }

    /**
     * Engine failures surface as EngineRuntimeException, so callers need no checked catch.
     */
    public void sendSimpleCommand(String command) {
        try {
            engine.execute(new EngineCommand(command));
        } catch (EngineException ee) {
            throw new EngineRuntimeException(ee);
        }
    }

    /**
     * The four values are handed to the engine as one EngineCommand.
     */
    public void sendExtendedCommand(int command, String tag, String id, String certificateHash) {
        try {
            engine.execute(new EngineCommand(command, tag, id, certificateHash));
        } catch (EngineException ee) {
            throw new EngineRuntimeException(ee);
        }
    }

    /**
     * Reads a single named value from the engine, with failures unchecked as above.
     */
    public String queryValue(String tag) {
        try {
            return engine.getValue(tag);
        } catch (EngineException ee) {
            throw new EngineRuntimeException(ee);
        }
    }

    @Override
    public void onValueChanged(String tag, int value, String stringValue) {
        // Every relay below repeats this null check, so a wrapper built without a listener ignores
        // all events.
        if (listener != null) {
            listener.onValueChanged(tag, value, stringValue);
        }
    }

    @Override
    public void onRequest(String request, String value, boolean flag,
            long source, String detail) {
        if (listener != null) {
            listener.onRequest(request, value, flag, source, detail);
        }
    }

    @Override
    public void onProgress(int value) {
        if (listener != null) {
            listener.onProgress(value);
        }
    }

    @Override
    public void onError(int command, String text) {
        if (listener != null) {
            listener.onError(command, text);
        }
    }

    @Override
    public void onData(String tag, byte[] ticket) {
        if (listener != null) {
            listener.onData(tag, ticket);
        }
    }

    @Override
    public void onWarning(int command, String text) {
        if (listener != null) {
            listener.onWarning(command, text);
        }
    }

    @Override
    public void onCertificateCheck(byte[] response, String name, String detail, String varData, boolean[] resultArray) {
        if (listener != null) {
            // resultArray is passed through as is, so anything the listener stores in it is seen
            // by whoever passed it in.
            listener.onCertificateCheck(response, name, detail, varData, resultArray);
        }
    }

    @Override
    public void onLog(String message) {
        if (listener != null) {
            listener.onLog(message);
        }
    }

    @Override
    public void onStateChanged(int state) {
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    @Override
    public void onMessage(int message, long wparam, int lparam, byte[] data) {
        // Message fields are relayed unchanged, including the raw data bytes.
        if (listener != null) {
            listener.onMessage(message, wparam, lparam, data);
        }
    }
}
