/*
 * Wraps a MessageWriter behind simple calls and forwards each ValueSink callback to an optional
 * listener, dropping the callback when there is none. The writer gets this object as its sink and,
 * unless another adapter is given, as its adapter too. It is then set disabled, with an empty
 * name, prefix, namespace and content type. writeRaw, writeHeader and getValue rethrow
 * EngineException as EngineRuntimeException.
 */
package BelviLin;

public class XmlWriterAdapter implements ValueSink {
   private MessageWriter writer;
   private ValueSink listener;

   public XmlWriterAdapter() {
      this(null);
   }

   public XmlWriterAdapter(ValueSink listener) {
      this(listener, null);
   }

   public XmlWriterAdapter(ValueSink listener, Object adapter) {
      this.writer = null;
      this.listener = null;
      this.listener = listener;

      // initializing is true only while the setters run and is cleared afterwards; an
      // EngineException during setup is swallowed.
      try {
         this.writer = new MessageWriter(this, adapter == null ? this : adapter);
         this.writer.initializing = true;
         this.writer.setEnabled(false);
         this.writer.setName("");
         this.writer.setPrefix("");
         this.writer.setNamespace("");
         this.writer.setContentType("");
         this.writer.setStrict(false);
      } catch (EngineException e) {
      }

      this.writer.initializing = false;
   }

   /**
    * Sends the text as a single CommandMessage; a checked engine error reaches callers unchecked.
    */
   public void writeRaw(String itemData) {
      try {
         this.writer.send(new CommandMessage(itemData));
      } catch (EngineException e) {
         throw new EngineRuntimeException(e);
      }
   }

   /**
    * Packs the four values into one CommandMessage and sends it.
    */
   public void writeHeader(int rowAffected, String startElement, String elementId, String objectName) {
      try {
         this.writer.send(new CommandMessage(rowAffected, startElement, elementId, objectName));
      } catch (EngineException e) {
         throw new EngineRuntimeException(e);
      }
   }

   public String getValue(String elementId) {
      try {
         return this.writer.getValue(elementId);
      } catch (EngineException e) {
         throw new EngineRuntimeException(e);
      }
   }

   /**
    * Each callback is a null-guarded pass-through, so an adapter with no listener ignores every
    * event.
    */
   @Override
   public void onAttribute(String name, String value, boolean[] flags) {
      if (this.listener != null) {
         this.listener.onAttribute(name, value, flags);
      }

   }

   @Override
   public void onStatus(int code, String message) {
      if (this.listener != null) {
         this.listener.onStatus(code, message);
      }

   }

   @Override
   public void onBinary(String name, byte[] data) {
      if (this.listener != null) {
         this.listener.onBinary(name, data);
      }

   }

   @Override
   public void onElement(String name, String value, String namespace, String prefix) {
      if (this.listener != null) {
         this.listener.onElement(name, value, namespace, prefix);
      }

   }

   @Override
   public void onBinaryElement(String name, String namespace, String prefix, byte[] data) {
      if (this.listener != null) {
         this.listener.onBinaryElement(name, namespace, prefix, data);
      }

   }

   @Override
   public void onRawElement(byte[] data, String name, String namespace, String prefix, boolean[] flags) {
      if (this.listener != null) {
         this.listener.onRawElement(data, name, namespace, prefix, flags);
      }

   }

   @Override
   public void onText(String text) {
      if (this.listener != null) {
         this.listener.onText(text);
      }

   }
}
