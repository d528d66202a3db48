/*
 * Wraps a TransformEngine with fixed defaults and relays its progress callbacks. Construction
 * raises the engine's initializing flag, applies non-recursive, single-threaded defaults, then
 * lowers the flag. transform passes a path to engine.process and rethrows EngineException
 * unchecked as EngineRuntimeException, while onProgress forwards to the optional listener.
 */
package BelviLin;

public class ConfigurableArchive implements ProgressReporter {


  private TransformEngine engine = null;
  private ProgressListener listener = null;

  public ConfigurableArchive() {
    this(null);
  }

  public ConfigurableArchive(ProgressListener l) {
    this(l, null);
  }

  public ConfigurableArchive(ProgressListener l, Object pluginContext) {
    listener = l;

    try {
      // Without a plugin context, this object serves as both the progress reporter and the
      // context.
      engine = new TransformEngine(this, pluginContext == null ? this : pluginContext);

      engine.initializing = true;

      engine.setRecursive(false);
      engine.setInputDir("");
      engine.setOutputDir("");
      engine.setPassword("");
      engine.setLevel(0);
      engine.setFilePermissions("0755");
      engine.setVerbose(false);
      engine.setThreads(1);
    }
    catch (EngineException ex) {
      // defaults that cannot be applied are skipped
    }

    engine.initializing = false;
  }

  public String transform(String path) {
    try {
      return engine.process(path);
    }
    catch (EngineException ex) {
      throw new EngineRuntimeException(ex);
    }
  }

  @Override
  public void onProgress(int percentage) {
    if (listener != null) {
      listener.onProgress(percentage);
    }
  }

}
