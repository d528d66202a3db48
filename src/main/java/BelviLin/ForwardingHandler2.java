/*
 * Wraps an EngineCore that reports its events back to this object, which passes each event on to
 * an optional listener and drops it when there is none. The constructor applies the engine's
 * defaults while configuring is raised. The send and query calls turn the engine's checked
 * EngineException into EngineRuntimeException.
 */
package BelviLin;

public class ForwardingHandler2 implements EventHandler {
	private EngineCore engine = null;
	private EventHandler listener = null;
	
	public ForwardingHandler2() {
		this(null);
	}
	
	public ForwardingHandler2(EventHandler listener) {
		this(listener, null);
	}
	
	public ForwardingHandler2(EventHandler listener, Object owner) {
		this.listener = listener;
		try {
			// A null owner makes this handler its own owner.
			engine = new EngineCore(this, (owner == null) ? this : owner);
			// configuring stays true only while the defaults below are applied; it is cleared
			// after the try block whether or not a setter threw.
			engine.configuring = true;

			engine.setEnabled(false);
			engine.setLabel("");
			engine.setMode(0);
			engine.setPrefix("");
			engine.setTrace(false);
			engine.setLevel(0);
			engine.setTimeout(60);
		}
		catch (EngineException ex) {
			// swallow
		}
		engine.configuring = false;
	}
	
	public void sendMessage(String text) {
		try {
			engine.send(new CommandMessage(text));
		}
		catch (EngineException ex) {
			// Rethrown unchecked, so callers of these methods need no throws clause for
			// EngineException.
			throw new EngineRuntimeException(ex);
		}
	}
	
	public void sendRequest(int code, String first, String second, String third) {
		try {
			engine.send(new CommandMessage(code, first, second, third));
		}
		catch (EngineException ex) {
			throw new EngineRuntimeException(ex);
		}
	}
	
	public String queryValue(String name) {
		try {
			return engine.getValue(name);
		}
		catch (EngineException ex) {
			throw new EngineRuntimeException(ex);
		}
	}

	@Override
	public void onStatus(int status) {
		// This callback and every one below it does nothing when no listener was supplied.
		if (listener != null) {
			listener.onStatus(status);
		}
	}
	
	@Override
	public void onText(int code, String text) {
		if (listener != null) {
			listener.onText(code, text);
		}
	}
		
	@Override
	public void onFlags(int code, int count, boolean[] flags) {
		if (listener != null) {
			listener.onFlags(code, count, flags);
		}
	}
	
	@Override
	public void onPair(String name, String value) {
		if (listener != null) {
			listener.onPair(name, value);
		}
	}
	
	@Override
	public void onEntry(int code, String name, String value) {
		if (listener != null) {
			listener.onEntry(code, name, value);
		}
	}
	
	@Override
	public void onRange(int code, long start, long end, int count) {
		if (listener != null) {
			listener.onRange(code, start, end, count);
		}
	}
	
	@Override
	public void onBlob(byte[] data, String first, String second, String third, boolean[] flags) {
		if (listener != null) {
			listener.onBlob(data, first, second, third, flags);
		}
	}
	
	@Override
	public void onMessage(String message) {
		if (listener != null) {
			listener.onMessage(message);
		}
	}
	
	@Override
	public void onCode(int code) {
		if (listener != null) {
			listener.onCode(code);
		}
	}
	
	@Override
	public void onRecord(int code, long position, int length, byte[] data) {
		if (listener != null) {
			listener.onRecord(code, position, length, data);
		}
	}
}
