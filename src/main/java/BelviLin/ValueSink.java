package BelviLin;

public abstract interface ValueSink
{
  public abstract void putText(String text);
  
  public abstract void putRaw(byte[] data, String name, String type, String encoding, boolean[] flags);
  
  public abstract void putBinary(String name, String type, String encoding, byte[] data);
  
  public abstract void putQuad(String first, String second, String third, String fourth);
  
  public abstract void putBytes(String name, byte[] data);
  
  public abstract void putTagged(int tag, String value);
  
  public abstract void putFlagged(String name, String value, boolean[] flags);
}
