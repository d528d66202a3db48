package BelviLin;

import java.util.Map;

public class ApiConnection extends Connection2 {
	public ApiConnection(Map<String, String> properties) { super(properties); }

	public boolean getBooleanProperty(String name, boolean defaultValue) { return StringUtils.toBoolean(getProperty(name), defaultValue); }
	public boolean getBoolean(String name, boolean defaultValue) { return getBooleanProperty(name, defaultValue); }

	/** The driver grants every permission (disk access for downloads and uploads). */
	public void requirePermission(String permission, String operation) {}
	public void requireCapability(String permission, String operation) { requirePermission(permission, operation); }
	public void checkPermission(String permission, String operation) { requirePermission(permission, operation); }
}
