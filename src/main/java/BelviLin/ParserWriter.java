package BelviLin;

/** DelegatingParserListener's engine: a TCP/TLS client whose protocol the first commit does not show; it keeps its settings and cannot send. */
public class ParserWriter extends ComponentCore {
	public ParserWriter(Object events, Object owner) {
		super(events, owner);
	}

	public void setActive(boolean active) { set("Active", active); }
	public void setRemotePort(int remotePort) { set("RemotePort", remotePort); }
	public void setLocalHost(String localHost) { set("LocalHost", localHost); }
	public void setLocalPort(int localPort) { set("LocalPort", localPort); }
	public void setTimeout(int timeout) { set("Timeout", timeout); }

	public void send(CommandMessage message) {
		throw new EngineException(2007, "Not supported; the component's protocol is not known.");
	}
}
