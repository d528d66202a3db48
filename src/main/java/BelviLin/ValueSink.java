/*
 * Callback interface for parsed values: plain text, raw or binary named elements with type and
 * encoding, four-string elements, named binary data, status codes and attributes with flags.
 */
package BelviLin;

public abstract interface ValueSink
{
  public abstract void onText(String text);
  
  public abstract void onRawElement(byte[] data, String name, String type, String encoding, boolean[] flags);
  
  public abstract void onBinaryElement(String name, String type, String encoding, byte[] data);
  
  public abstract void onElement(String first, String second, String third, String fourth);
  
  public abstract void onBinary(String name, byte[] data);
  
  public abstract void onStatus(int tag, String value);
  
  public abstract void onAttribute(String name, String value, boolean[] flags);
}
