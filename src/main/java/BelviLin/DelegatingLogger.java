/*
 * Implements Logger2 by forwarding each report call to an optional LogListener, dropping it when
 * none was given. It also owns an XmlWriter built with this logger and a context object, set to
 * empty and zero values while its initializing flag is on. getProperty reads configuration values
 * through that writer and rethrows engine errors unchecked.
 */
package BelviLin;

public class DelegatingLogger
  implements Logger2
{
  private XmlWriter writer = null;
  private LogListener listener = null;

  public DelegatingLogger() { this(null); }

  public DelegatingLogger(LogListener listener)
  {
    this(listener, null);
  }
  public DelegatingLogger(LogListener listener, Object context) {
    this.listener = listener;
    try {
      // A null context makes the logger itself serve as the writer's context.
      this.writer = new XmlWriter(this, context == null ? this : context);
      this.writer.initializing = true;
      this.writer.setBuffered(false);
      this.writer.setEncoding("");
      this.writer.setDocumentType("");
      this.writer.setLocalFile("");
      this.writer.setNamespacePrefix("");
      this.writer.setNamespaceUri("");
      this.writer.setRootElement("");
      this.writer.setVersion("");
      this.writer.setIndent(0);
      this.writer.setLineBreak("");
      this.writer.setDepth(0);
      this.writer.setOutputBytes(new byte[0]);
      this.writer.setOutputString("");
      this.writer.setComment("");
      this.writer.setTimeout(0);
    }
    catch (EngineException ex) {
    }
    // The flag is cleared after the setters even when one of them threw and the rest were skipped.
    this.writer.initializing = false;
  }
  public String getProperty(String name) {
    try {
      return this.writer.config(name);
    } catch (EngineException ex) {
      throw new EngineRuntimeException(ex);
    }
  }

  @Override
  public void reportError(String source, String message, int severity)
  {
    if (this.listener != null)
      this.listener.reportError(source, message, severity);
  }

  @Override
  public void reportStatus(int level, String message)
  {
    if (this.listener != null)
      this.listener.reportStatus(level, message);
  }

  @Override
  public void reportWarning(String source, String message, int severity)
  {
    if (this.listener != null)
      this.listener.reportWarning(source, message, severity);
  }

  @Override
  public void reportInfo(String source, String message)
  {
    if (this.listener != null)
      this.listener.reportInfo(source, message);
  }

  @Override
  public void reportDebug(String source, String message)
  {
    if (this.listener != null)
      this.listener.reportDebug(source, message);
  }
}
