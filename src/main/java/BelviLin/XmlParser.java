package BelviLin;

/** ForwardingListener's engine: a network client (its events) whose protocol the first commit does not show; decode reads or sets a setting like config. */
public class XmlParser extends ComponentCore {
	public XmlParser(Object events, Object owner) {
		super(events, owner);
	}

	public void setValidate(boolean validate) { set("Validate", validate); }
	public void setFlags(int flags) { set("Flags", flags); }
	public void setTimeout(int timeout) { set("Timeout", timeout); }

	public String decode(String setting) { return config(setting); }
}
