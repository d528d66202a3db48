/*
 * Input stream that splits buffered source bytes at a delimiter. Reads return data up to the next
 * delimiter, then return -2 once and skip the delimiter bytes. Each refill, grow or delimiter
 * change is followed by findDelimiter so that nextDelimiter stays in buffer coordinates. I/O
 * failures during a refill are stored and rethrown on the next read.
 */
package BelviLin;

import java.io.IOException;
import java.io.InputStream;

class DelimitedInputStream extends InputStream
{
  private InputStream in;
  private boolean more = true;
  private byte[] delimiter;
  private int bufferSize = 20000;

  private int bytesRead = 0;
  private int pos = 0;
  /**
   * Buffer index of the next delimiter, or end+1 when none is buffered. The first read meets
   * scanLimit at 0 and refills before this value is ever compared.
   */
  private int nextDelimiter = 20001;
  private int scanLimit = 0;
  private int end = 0;
  private byte[] buffer = new byte[20000];
  IOException error = null;
  private boolean delimiterFound = false;
  private boolean checkBoundary = false;

  DelimitedInputStream(InputStream input, byte[] delimiter)
  {
    this.in = input;
    this.delimiter = delimiter;
  }

  private void findDelimiter()
  {
    scanLimit = end-delimiter.length+1;
    int next = pos;
    int scanRet;

    while(true)
    {
      scanRet = ByteArrayBuilder.indexOf(buffer, delimiter, next, end);

      // With boundary checking on, a match counts only if the byte after it is a dash, CR, LF,
      // space or tab; otherwise scanning resumes past it. A match that ends at the array's end is
      // accepted untested.
      if(checkBoundary && scanRet != -1 &&
         scanRet+delimiter.length < buffer.length)
      {
        byte afterScan = buffer[scanRet+delimiter.length];

        if(afterScan != '-' && afterScan != '\r' && afterScan != '\n' &&
           afterScan != ' ' && afterScan != '\t')
          next = scanRet+delimiter.length;
        else
          break;
      }
      else
        break;
    }

    nextDelimiter = (scanRet != -1 ? scanRet : end+1);
  }

  public void setCheckBoundary(boolean enable)
  {
    checkBoundary = enable;
  }

  public void setDelimiter(byte[] value)
  {
    delimiterFound = false;

    delimiter = value;

    if(pos+delimiter.length > this.end)
      fill();

    findDelimiter();
  }

  private void fill()
  {
    int oldValuesSize = end-pos;

    System.arraycopy(buffer, pos, buffer, 0, oldValuesSize);
    scanLimit -= pos;
    pos = 0;

    try
    {
      int read = in.read(buffer, oldValuesSize, bufferSize-oldValuesSize);

      // Once the source is exhausted, reads serve only the remaining buffered bytes and no longer
      // report delimiters.
      more = read != -1;

      if(!more)
        read = 0;

      end = oldValuesSize+read;
      bytesRead += read;
    }
    catch(IOException exc)
    {
      error = exc;
    }
  }

  private void grow(int newSize)
  {
    int oldValuesSize = end-pos;

    byte[] newBuffer = buffer;

    bufferSize = newSize;
    buffer = new byte[newSize];

    System.arraycopy(newBuffer, pos, buffer, 0, oldValuesSize);
    pos = 0;

    try
    {
      int read = in.read(buffer, oldValuesSize, newSize-oldValuesSize);

      more = read != -1;

      if(!more)
        read = 0;

      end = oldValuesSize+read;
      bytesRead += read;
    }
    catch(IOException exc)
    {
      error = exc;
    }
  }

  @Override
  public int read() throws IOException
  {
    if(error != null)
      throw error;

    if(!more)
    {
      if(pos < end)
        return buffer[pos++] & 0xff;
      else
        return -1;
    }
    else if(pos == nextDelimiter)
    {
      // The -2 marker lies outside the 0-255 byte range, so callers can tell it apart from data.
      pos += delimiter.length;
      findDelimiter();

      delimiterFound = true;
      return -2;
    }
    else if(pos == scanLimit)
    {
      fill();
      findDelimiter();

      return read();
    }
    else
    {
      int ret = buffer[pos++];
      return ret & 0xff;
    }
  }

  @Override
  public int read(byte[] buf, int off, int len) throws IOException
  {
    if(error != null)
      throw error;

    if(!more)
    {
      int length = len < end-pos ? len : end-pos;

      if(length == 0)
        return -1;

      System.arraycopy(buffer, pos, buf, off, length);
      pos += length;

      return length;
    }
    else if(pos == nextDelimiter)
    {
      pos += delimiter.length;
      findDelimiter();

      delimiterFound = true;
      return -2;
    }
    else if(pos+len >= nextDelimiter && nextDelimiter < end)
    {
      // The copy is cut at the delimiter. For example, pos 10, delimiter at 14 and len 100 return
      // 4 bytes, and the following call returns -2.
      int length = nextDelimiter-pos;
      System.arraycopy(buffer, pos, buf, off, length);
      pos = nextDelimiter;

      return length;
    }
    else if(pos+len+delimiter.length > end)
    {
      // A request longer than the buffered bytes grows the buffer to len plus the delimiter
      // length, so the request and a trailing delimiter both fit.
      grow(len+delimiter.length);
      findDelimiter();

      return read(buf, off, len);
    }
    else if(pos+len > scanLimit)
    {
      fill();
      findDelimiter();

      return read(buf, off, len);
    }
    else
    {
      System.arraycopy(buffer, pos, buf, off, len);
      pos += len;

      return len;
    }
  }

  public String readAllText(TextEncoding encoding) throws EngineException
  {
    byte[] buf = new byte[20000];
    ByteArrayBuilder accum = new ByteArrayBuilder();

    try
    {
      int read = 0;
      // The loop stops at -1 or at the first -2, so only the bytes before the next delimiter are
      // decoded.
      while((read = read(buf)) >= 0)
        accum.append(buf, 0, read);

      return encoding.decode(accum.toByteArray());
    }
    catch(IOException exc)
    {
      throw new EngineException(exc);
    }
  }

  public byte[] readRemainingBytes() throws EngineException
  {
    byte[] buf = new byte[20000];
    ByteArrayBuilder accum = new ByteArrayBuilder();

    try
    {
      int read = 0;
      while((read = read(buf)) >= 0)
        accum.append(buf, 0, read);

      return accum.toByteArray();
    }
    catch(IOException exc)
    {
      throw new EngineException(exc);
    }
  }

  long getPosition()
  {
    // Bytes handed to the caller so far. For example, 30000 bytes read from the source with 500
    // still buffered gives 29500.
    return bytesRead-(end-pos);
  }

  long getBytesRead()
  {
    return bytesRead;
  }

  boolean hasDelimiter() throws EngineException
  {
    byte[] buffer = new byte[20000];
    // Reads until end of input or the next delimiter. The result is true only when the loop
    // stopped on -2, and that delimiter is consumed.
    int res = 0;

    try
    {
      while((res = read(buffer)) >= 0);
    }
    catch(IOException exc)
    {
      throw new EngineException(305, "Could not read file.");
    }

    return res == -2;
  }

  @Override
  public void close() throws IOException
  {
    in.close();
  }
}
