package BelviLin;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Engine of SqlSessionWrapper and PlainSession: a client whose protocol the first commit does not show. It keeps its
 * settings; what needs the peer (send, addMessage, commitChanges) throws "not supported".
 */
public class ProtocolClient extends ComponentCore {
	private final Map<String, FieldMetadata> fields = new LinkedHashMap<>();

	public ProtocolClient(Object events, Object owner) {
		super(events, owner);
	}

	public void setActive(boolean active) { set("Active", active); }
	public void setInitialData(byte[] initialData) { set("InitialData", initialData); }
	public void setFlags(int flags) { set("Flags", flags); }
	public void setPacketSize(int packetSize) { set("PacketSize", packetSize); }
	public void setSecure(boolean secure) { set("Secure", secure); }
	public void setProxyPort(int proxyPort) { set("ProxyPort", proxyPort); }
	public void setAutoCommit(boolean autoCommit) { set("AutoCommit", autoCommit); }
	public void setAutoReconnect(boolean autoReconnect) { set("AutoReconnect", autoReconnect); }
	public void setTimeout(int timeout) { set("Timeout", timeout); }
	public void setCompression(boolean compression) { set("Compression", compression); }
	public void setRetryCount(int retryCount) { set("RetryCount", retryCount); }
	public void setStartMode(int startMode) { set("StartMode", startMode); }
	public void setEncoding(String encoding) { set("Encoding", encoding); }
	public void setDatabase(String database) { set("Database", database); }
	public void setPrompt(String prompt) { set("Prompt", prompt); }
	public void setHost(String host) { set("Host", host); }
	public void setDebug(boolean debug) { set("Debug", debug); }
	public void setMode(int mode) { set("Mode", mode); }
	public void setOption(String name, String value) { set(name, value); }

	public void setBinaryParameter(String name, byte[] data, int offset, int length) {
		set(name, Arrays.copyOfRange(data, offset, offset + length));
	}

	public int getTimeout() { return Integer.parseInt(getString("Timeout")); }
	public int getStartMode() { return Integer.parseInt(getString("StartMode")); }
	public boolean isSsl() { return Boolean.parseBoolean(getString("Secure")); }
	public String getVersion() { return getString("Version"); }
	public String getProperty(String setting) { return config(setting); }

	/** Fields and rows come from the peer; without a protocol there are none. */
	public Map<String, FieldMetadata> getFields() { return fields; }
	public int getRowCount() { return 0; }

	public void clearState() { fields.clear(); }
	public void reset() { clearState(); }

	public void send(CommandMessage message) { throw notSupported(); }
	public void addMessage(CommandMessage message) { throw notSupported(); }
	public void commitChanges() { throw notSupported(); }

	private static EngineException notSupported() {
		return new EngineException(2007, "Not supported; the component's protocol is not known.");
	}
}
