package BelviLin;

/** ForwardingHandler's engine: a command/reply client whose protocol the first commit does not show; it keeps its settings and cannot send. */
public class ProtocolEngine extends ComponentCore {
	public boolean configuring;

	public ProtocolEngine(Object events, Object owner) {
		super(events, owner);
	}

	public void setMode(int mode) { set("Mode", mode); }
	public void setLabel(String label) { set("Label", label); }
	public void setTimeout(int timeout) { set("Timeout", timeout); }

	public String query(String setting) { return config(setting); }

	public void send(CommandMessage message) {
		throw new EngineException(2007, "Not supported; the component's protocol is not known.");
	}
}
