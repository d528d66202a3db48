package BelviLin;

/** Base of DefaultConfig: keeps the ConfigSource listener (the HTTP events interface) it is given. */
public class ConfigBase {
	protected final ConfigSource source;

	public ConfigBase(ConfigSource source) {
		this.source = source;
	}
}
