package BelviLin;

import java.util.EnumMap;

public class SettingsMap {
	private final EnumMap<ConnectionProperty, Object> values = new EnumMap<>(ConnectionProperty.class);

	public void set(ConnectionProperty name, Object value) { values.put(name, value); }
	public Object get(ConnectionProperty name) { return values.get(name); }
}
