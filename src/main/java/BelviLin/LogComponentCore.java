package BelviLin;

/** LogListenerForwarder's engine: only its Enabled setting and config are shown. */
public class LogComponentCore extends ComponentCore {
	public LogComponentCore(Object events, Object owner) {
		super(events, owner);
	}
}
