/*
 * Converts string values through a JsonEngine that each instance builds and configures once in its
 * constructor, handing it this converter and the caller, or itself when no caller is given.
 */
package BelviLin;

public class ValueConverter implements Converter {
    private JsonEngine engine = null;
    private ConfigMap config = null;

    /**
     * The shorter constructors pass null for the missing settings and caller.
     */
    public ValueConverter() {
        this(null);
    }

    public ValueConverter(ConfigMap settings) {
        this(settings, null);
    }

    public ValueConverter(ConfigMap settings, Object caller) {
        config = settings;
        try {
            engine = new JsonEngine(this, caller == null ? this : caller);
            // The initializing flag stays set across the configuration calls below and is cleared
            // after them.
            engine.initializing = true;
            engine.setValidating(false);
            engine.setBuffer(new byte[0]);
            engine.setLevel(1);
            engine.setNamespace("");
            engine.setEncoding("");
        } catch (EngineException unused) {
        }
        engine.initializing = false;
    }

    public String convert(String value) {
        // An EngineException from the engine is rethrown wrapped in the unchecked
        // EngineRuntimeException.
        try {
            return engine.convertValue(value);
        } catch (EngineException e) {
            throw new EngineRuntimeException(e);
        }
    }
}
