/*
 * Wraps a ProtocolClient that is configured with fixed defaults at construction, and exposes its
 * settings and field metadata through methods that throw no checked exceptions. Each
 * EngineException raised by the client is rethrown as EngineRuntimeException. The wrapper also
 * receives the client's session events and forwards each one to an optional SessionEventListener,
 * dropping them when none was given.
 */
package BelviLin;

public class SqlSessionWrapper
implements SessionEvents {
    /**
     * Created once in the constructor; every other method delegates to it.
     */
    private ProtocolClient out;
    private SessionEventListener ir;

    public SqlSessionWrapper() {
        this(null);
    }

    public SqlSessionWrapper(SessionEventListener ir) {
        this(ir, null);
    }

    /**
     * The client receives this wrapper as its event sink and, as its second argument, sync, or
     * this wrapper when sync is null.
     */
    public SqlSessionWrapper(SessionEventListener ir, Object sync) {
        this.out = null;
        this.ir = null;
        this.ir = ir;
        try {
            this.out = new ProtocolClient(this, sync == null ? this : sync);
            // The initializing flag brackets the default setup below and is cleared after it, even
            // when a setter throws.
            this.out.initializing = true;
            this.out.setActive(false);
            this.out.setInitialData(new byte[0]);
            this.out.setFlags(0);
            // Defaults: packet size 2048, no SSL, auto-commit off, auto-reconnect on, timeout 0,
            // no compression, no retries, start mode 3, which getGenerationMode reports as NONE.
            this.out.setPacketSize(2048);
            this.out.setSecure(false);
            this.out.setProxyPort(0);
            this.out.setAutoCommit(false);
            this.out.setAutoReconnect(true);
            this.out.setTimeout(0);
            this.out.setCompression(false);
            this.out.setRetryCount(0);
            this.out.setStartMode(3);
        } catch (EngineException e) {
        }
        // An EngineException from any setup step is swallowed, so the defaults after the failing
        // step stay unapplied.
        this.out.initializing = false;
    }

    /**
     * Builds a new array of the client's field names on each call.
     */
    public Object[] getFieldNames() {
        return this.out.getFields().keySet().toArray();
    }

    public boolean hasField(String name) {
        return this.out.getFields().containsKey(name);
    }

    /**
     * If the field map returns null for an unknown name, this getter and the other metadata
     * getters below throw NullPointerException; hasField checks first.
     */
    public int getTypeCode(Object name) {
        FieldMetadata fm = (FieldMetadata)this.out.getFields().get(name);
        return fm.getTypeCode();
    }

    public boolean isNullable(Object name) {
        FieldMetadata fm = (FieldMetadata)this.out.getFields().get(name);
        return fm.isNullable();
    }

    public boolean isReadOnly(Object name) {
        FieldMetadata fm = (FieldMetadata)this.out.getFields().get(name);
        return fm.isReadOnly();
    }

    public String getLabel(Object name) {
        FieldMetadata fm = (FieldMetadata)this.out.getFields().get(name);
        return fm.getLabel();
    }

    public int getScale(Object name) {
        FieldMetadata fm = (FieldMetadata)this.out.getFields().get(name);
        return fm.getScale();
    }

    public int getRowCount() {
        return this.out.getRowCount();
    }

    /**
     * Setters like this one rethrow EngineException unchecked, so callers need no throws clause.
     */
    public void setPacketSize(int n) {
        try {
            this.out.setPacketSize(n);
        } catch (EngineException ex) {
            throw new EngineRuntimeException(ex);
        }
    }

    public void setSecureMode(boolean secure) {
        try {
            this.out.setSecure(secure);
        } catch (EngineException ex) {
            throw new EngineRuntimeException(ex);
        }
    }

    public void setAutoCommit(boolean commit) {
        try {
            this.out.setAutoCommit(commit);
        } catch (EngineException ex) {
            throw new EngineRuntimeException(ex);
        }
    }

    public boolean isSsl() {
        return this.out.isSsl();
    }

    public String getVersion() {
        return this.out.getVersion();
    }

    public void setEncoding(String encoding) {
        try {
            this.out.setEncoding(encoding);
        } catch (EngineException ex) {
            throw new EngineRuntimeException(ex);
        }
    }

    public int getTimeout() {
        return this.out.getTimeout();
    }

    public void setTimeout(int timeout) {
        try {
            this.out.setTimeout(timeout);
        } catch (EngineException ex) {
            throw new EngineRuntimeException(ex);
        }
    }

    public void setCompression(boolean compression) {
        try {
            this.out.setCompression(compression);
        } catch (EngineException ex) {
            throw new EngineRuntimeException(ex);
        }
    }

    public void addFieldDescriptor(int type, String name, String s1, String s2) {
        try {
            this.out.addMessage(new CommandMessage(type, name, s1, s2));
        } catch (EngineException ex) {
            throw new EngineRuntimeException(ex);
        }
    }

    public void addFieldDescriptorWithData(int type, byte[] data, String name, String s1) {
        try {
            // The array is cloned so that later changes by the caller do not reach the queued
            // message; null passes through as null.
            this.out.addMessage(new CommandMessage(type, data == null ? null : (byte[])data.clone(), name, s1));
        } catch (EngineException ex) {
            throw new EngineRuntimeException(ex);
        }
    }

    /**
     * Reads the client's start mode, the same value setMaxFieldSize writes and getGenerationMode
     * decodes.
     */
    public int getPacketSize() {
        return this.out.getStartMode();
    }

    /**
     * Maps start mode 0 to AUTOMATIC, 1 to IMPLICIT, 2 to EXPLICIT and 3 to NONE; any other value,
     * e.g. 7, raises an EngineException that is at once rethrown as EngineRuntimeException.
     */
    public String getGenerationMode() {
        try {
            int mode = this.getPacketSize();
            switch (mode) {
                case 1: {
                    return "IMPLICIT";
                }
                case 2: {
                    return "EXPLICIT";
                }
                case 3: {
                    return "NONE";
                }
                case 0: {
                    return "AUTOMATIC";
                }
            }
            throw new EngineException("The Enum value '" + mode + "' is invalid.");
        } catch (EngineException ex) {
            throw new EngineRuntimeException(ex);
        }
    }

    /**
     * Stores size as the client's start mode, so only values 0 to 3 can be read back by
     * getGenerationMode without error.
     */
    public void setMaxFieldSize(int size) {
        try {
            this.out.setStartMode(size);
            return;
        } catch (EngineException ex) {
            throw new EngineRuntimeException(ex);
        }
    }

    public String getProperty(String name) {
        try {
            return this.out.getProperty(name);
        } catch (EngineException ex) {
            throw new EngineRuntimeException(ex);
        }
    }

    public void setDatabase(String database) {
        try {
            this.out.setDatabase(database);
        } catch (EngineException ex) {
            throw new EngineRuntimeException(ex);
        }
    }

    public void reset() {
        try {
            this.out.reset();
        } catch (EngineException ex) {
            throw new EngineRuntimeException(ex);
        }
    }

    public void setBinaryParameter(String name, byte[] array, int pos, int len) {
        try {
            this.out.setBinaryParameter(name, array, pos, len);
        } catch (EngineException ex) {
            throw new EngineRuntimeException(ex);
        }
    }

    public void setOption(String name, String value) {
        try {
            this.out.setOption(name, value);
        } catch (EngineException ex) {
            throw new EngineRuntimeException(ex);
        }
    }

    public void clearState() {
        try {
            this.out.clearState();
        } catch (EngineException ex) {
            throw new EngineRuntimeException(ex);
        }
    }

    public void commitChanges() {
        try {
            this.out.commitChanges();
        } catch (EngineException ex) {
            throw new EngineRuntimeException(ex);
        }
    }

    /**
     * Each event callback forwards its arguments unchanged to ir when one is set, and otherwise
     * drops the event.
     */
    @Override
    public void onError(String leader, int front, String back) {
        if (this.ir != null) {
            this.ir.onError(leader, front, back);
        }
    }

    /**
     * Array arguments are passed by reference, so anything the listener stores in them is visible
     * to the caller.
     */
    @Override
    public void onCancelCheck(String leader, int front, boolean[] back) {
        if (this.ir != null) {
            this.ir.onCancelCheck(leader, front, back);
        }
    }

    @Override
    public void onDataReceived(String leader, byte[] front, boolean back) {
        if (this.ir != null) {
            this.ir.onDataReceived(leader, front, back);
        }
    }

    @Override
    public void onConnected(String leader, int front, String back) {
        if (this.ir != null) {
            this.ir.onConnected(leader, front, back);
        }
    }

    @Override
    public void onDisconnected(String leader, int front, String back) {
        if (this.ir != null) {
            this.ir.onDisconnected(leader, front, back);
        }
    }

    @Override
    public void onStatusMessage(String leader) {
        if (this.ir != null) {
            this.ir.onStatusMessage(leader);
        }
    }

    @Override
    public void onServerAuthentication(String leader, byte[] front, String back, String tail, String input, boolean[] output) {
        if (this.ir != null) {
            this.ir.onServerAuthentication(leader, front, back, tail, input, output);
        }
    }

    @Override
    public void onCredentialRequest(String leader, String front, String back, int[] tail, String[] input, String[] output, String[] output2) {
        if (this.ir != null) {
            this.ir.onCredentialRequest(leader, front, back, tail, input, output, output2);
        }
    }

    @Override
    public void onLogMessage(String leader, String front) {
        if (this.ir != null) {
            this.ir.onLogMessage(leader, front);
        }
    }
}
