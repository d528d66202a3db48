package BelviLin;

/** ForwardingHandler2's engine: PlainSession's ProtocolClient under other setter names. */
public class EngineCore extends ProtocolClient {
	public boolean configuring;

	public EngineCore(Object events, Object owner) {
		super(events, owner);
	}

	public void setLabel(String label) { set("Label", label); }
	public void setPrefix(String prefix) { set("Prefix", prefix); }
	public void setTrace(boolean trace) { set("Trace", trace); }
	public void setLevel(int level) { set("Level", level); }

	public String getValue(String setting) { return getProperty(setting); }
}
