/*
 * Mutable byte buffer with string-style operations; strings pass through StringEncoder on the way
 * in and out. Each int-returning mutator returns 0. Several methods named append (appendSlice,
 * appendFrom, appendFromClamped, appendBuffer) replace the whole contents instead of adding to
 * them.
 */
package BelviLin;

public class TextBuffer2
{
  private ByteArrayBuilder buffer = new ByteArrayBuilder();
  
  public int appendString(String value)
  {
    if (value != null) {
      buffer.append(StringEncoder.toBytes(value));
    }
    return 0;
  }
  
  public int appendPrefix(String value, int size)
  {
    // A size of zero or less appends nothing.
    if (size > 0) {
      buffer.append(StringEncoder.toBytes(value.substring(0, size)));
    }
    return 0;
  }
  
  public int appendBytes(byte[] value)
  {
    if (value != null) {
      buffer.append(value);
    }
    return 0;
  }
  
  public int appendBytesPrefix(byte[] value, int size)
  {
    if (size > 0) {
      buffer.append(value, 0, size);
    }
    return 0;
  }
  
  public int appendBytesRange(byte[] value, int pos, int size)
  {
    if (size > 0) {
      buffer.append(value, pos, pos + size);
    }
    return 0;
  }
  
  public int appendInt(int value)
  {
    // The integer is appended as its decimal text, so 42 adds the two bytes of "42".
    buffer.append(StringEncoder.toBytes(value + ""));
    return 0;
  }
  
  public int replaceString(String value)
  {
    if (value == null) {
      value = "";
    }
    buffer.set(StringEncoder.toBytes(value));
    return 0;
  }
  
  public int replaceBytes(byte[] value)
  {
    if (value == null) {
      return clear();
    }
    buffer.set(value);
    return 0;
  }
  
  public int replaceBytesPrefix(byte[] value, int size)
  {
    return replaceBytesRange(value, 0, size);
  }
  
  public int replaceBytesRange(byte[] value, int pos, int size)
  {
    if (value == null) {
      return clear();
    }
    // A negative size leaves the contents as they are; a null array clears them.
    if (size >= 0) {
      buffer.set(value, pos, size);
    }
    return 0;
  }
  
  public int appendChar(char value)
  {
    buffer.append((byte)value);
    return 0;
  }
  
  public int appendByte(byte value)
  {
    buffer.append(value);
    return 0;
  }
  
  public int appendSlice(int offset, int count)
  {
    // Replaces the contents with count bytes starting at offset.
    buffer.set(buffer.slice(offset, count));
    return 0;
  }
  
  public int appendFrom(int offset)
  {
    buffer.set(buffer.sliceFrom(offset));
    return 0;
  }
  
  public boolean contentEquals(String value)
  {
    if (value == null) {
      value = "";
    }
    return toString2().equals(value);
  }
  
  public boolean hasPrefix(byte[] value, int len)
  {
    // A null value matches only an empty buffer.
    if ((value == null) && (length() == 0)) {
      return true;
    }
    // The buffer length must equal len, so this compares the whole contents: buffer "abc" with
    // value "abcd" and len 3 is true, buffer "abcd" with the same arguments is false.
    if ((length() != len) || (value.length < len)) {
      return false;
    }
    return ByteArrayBuilder.regionEquals(buffer.toArray(), 0, value, 0, len);
  }
  
  public int appendBuffer(TextBuffer2 value)
  {
    // Copies the other buffer's bytes over this one's contents.
    return replaceBytesPrefix(value.toBytes(), value.length());
  }
  
  public int appendBuffer(ByteString value)
  {
    return replaceBytesPrefix(value.getBytes(), value.length());
  }
  
  public String toString2()
  {
    return StringEncoder.fromBytes(buffer.toArray());
  }
  
  public byte[] toBytes()
  {
    return buffer.toArray();
  }
  
  public byte[] toRawBytes()
  {
    return buffer.getRawArray();
  }
  
  public int clear()
  {
    buffer.clear();
    return 0;
  }
  
  public int length()
  {
    return buffer.length();
  }
  
  public int toLowerCase()
  {
    replaceString(toString2().toLowerCase());
    return 0;
  }
  
  public int toInt()
  {
    return parseInt(toString2());
  }
  
  private int parseInt(String str)
  {
    if ((str == null) || (str.length() == 0)) {
      return 0;
    }
    int t = 1;
    // 45 is '-': "-12x5" reads the sign, then 1 and 2, stops at 'x' and gives -12; a string with
    // no leading digit gives 0.
    int i = 0;if (45 == str.charAt(0))
    {
      t = -1;
      i++;
    }
    int value = 0;
    for (; i < str.length(); i++)
    {
      if ((str.charAt(i) < '0') || (str.charAt(i) > '9')) {
        return t * value;
      }
      value = 10 * value + (str.charAt(i) - '0');
    }
    return t * value;
  }
  
  public byte[] byteAt(int i)
  {
    if ((i < 0) || (i >= length())) {
      return null;
    }
    // Returns the bytes from i to the end, not a single byte, and null when i is out of range.
    return buffer.sliceFrom(i);
  }
  
  public char charAt(int i)
  {
    if (i >= buffer.length()) {
      // Reading past the end yields '\0' instead of throwing.
      return '\000';
    }
    return (char)buffer.byteAt(i);
  }
  
  public int setLength(int length)
  {
    if (buffer.length() == length) {
      return 0;
    }
    if (buffer.length() > length) {
      // Shorter lengths truncate; longer ones pad with spaces, while resize pads with zero bytes.
      return appendSlice(0, length);
    }
    for (int i = buffer.length(); i < length; i++) {
      appendChar(' ');
    }
    return 0;
  }
  
  public void resize(int length)
  {
    if (buffer.length() == length) {
      return;
    }
    if (buffer.length() > length) {
      buffer.truncate(length);
    } else {
      buffer.append(new byte[length - buffer.length()]);
    }
  }
  
  public int appendFromClamped(int startPos)
  {
    // A start beyond the end is clamped, which leaves the buffer empty.
    if (startPos > buffer.length()) {
      startPos = buffer.length();
    }
    buffer.set(buffer.sliceFrom(startPos));
    return 0;
  }
  
  public int toBase64()
    throws EngineException
  {
    // The contents are replaced by their Base64 encoding.
    buffer.set(StringEncoder.encodeBase64(buffer.toArray()));
    return 0;
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if ((obj instanceof String)) {
      return contentEquals((String)obj);
    }
    // Non-string arguments fall back to Object's reference equality.
    return super.equals(obj);
  }
  
  @Override
  public String toString()
  {
    return toString2();
  }
}
