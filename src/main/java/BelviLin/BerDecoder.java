/*
 * Decodes a BER-encoded octet-string payload incrementally and encodes it back. decodeChunk keeps
 * a small state machine across calls and reuses one AsnReader that is fed each new chunk. It
 * accepts a primitive context tag, a bare primitive or constructed octet string, or a constructed
 * context wrapper holding primitive or constructed segments. Each primitive segment goes to the
 * DataSink when one was given, otherwise into the inherited content.
 */
package BelviLin;

class BerDecoder
  extends DataContentBase
{
  /**
   * When non-null, decoded bytes are streamed here instead of being kept in the inherited content
   * buffer.
   */
  DataSink sink = null;
  /**
   * 0 = choose the outer form, 1 = enter the context wrapper, 2 = walk the wrapper's children, 3 =
   * read segments of a constructed string, 4 = handle a bare octet string.
   */
  private int state = 0;
  /**
   * Set when the outer element is an octet string and not a wrapper, so leaving the constructed
   * string in state 3 ends decoding instead of going back to state 2.
   */
  private boolean constructed = false;
  private AsnReader reader = null;
  
  public BerDecoder()
  {
    // 4 is the universal OCTET STRING tag from ASN.1.
    contentTag = 4;
  }
  
  public BerDecoder(DataSink snk)
  {
    contentTag = 4;
    sink = snk;
  }
  
  @Override
  public void encode(AsnEncoder asn1)
    throws EngineException
  {
    // With no content, it writes only the constructed form of the content tag (0x24) with definite
    // length, instead of delegating to the base encoder.
    if (content.length == 0)
    {
      AsnEncoder oct = new AsnEncoder();
      oct.setIndefiniteLength(false);
      int tag = contentTag | 0x20;
      oct.setTag(tag);
      asn1.writeEncoded(oct.toByteArray());
    }
    else
    {
      super.encode(asn1);
    }
  }
  
  @Override
  public int decodeChunk(byte[] buf, int len)
    throws EngineException
  {
    // Once complete, later chunks are reported as fully consumed and ignored.
    if (complete) {
      return len;
    }
    if (reader == null) {
      reader = new AsnReader(buf, len);
    } else {
      reader.feed(buf, len);
    }
    // Each return of reader.getConsumed() tells the caller how many bytes were used; a null from
    // readContent means the element is not fully buffered yet, so decoding resumes from the same
    // state on the next chunk.
    while (reader.hasInput()) {
      switch (state)
      {
      case 0: 
        int tag = reader.peekTag();
        // 160 is 0xA0, a constructed context-specific [0] wrapper; 128 (0x80) is its primitive
        // form, whose content is the whole payload.
        if (tag == 160) {
          state = 1;
          break;
        } else if ((tag & 0xF) == 4) {
          state = 4;
          constructed = true;
          break;
        } else if (tag == 128)
        {
          byte[] res = reader.readContent();
          if (res == null) {
            return reader.getConsumed();
          }
          if (sink != null) {
            sink.write(res, 0, res.length);
          } else {
            appendContent(res, 0, res.length);
          }
          complete = true;
          return reader.getConsumed();
        }
        // Any other leading tag is rejected before anything is consumed.
        throw new EngineException(446, "invalid Data");
      case 1: 
        tag = reader.peekTag();
        reader.enter(tag);
        state = 2;
        break;
      case 2: 
        if (reader.hasMoreElements())
        {
          tag = reader.peekTag();
          // 0x20 is the BER constructed bit; constructed children are entered and read segment by
          // segment in state 3.
          if ((tag & 0x20) == 32)
          {
            reader.enter(tag);
            state = 3;
          }
          else
          {
            byte[] res = reader.readContent();
            if (res == null) {
              return reader.getConsumed();
            }
            if (sink != null) {
              sink.write(res, 0, res.length);
            } else {
              appendContent(res, 0, res.length);
            }
          }
        }
        else
        {
          reader.exit();
          complete = true;
          return reader.getConsumed();
        }
        break;
      case 3: 
        if (reader.hasMoreElements())
        {
          // Only one level of nesting is accepted inside a constructed string.
          if ((reader.peekTag() & 0x20) == 32) {
            throw new EngineException(446, "Failed to ASN.1 decode Data");
          }
          byte[] res = reader.readContent();
          if (res == null) {
            return reader.getConsumed();
          }
          if (sink != null) {
            sink.write(res, 0, res.length);
          } else {
            appendContent(res, 0, res.length);
          }
        }
        else
        {
          reader.exit();
          if (constructed)
          {
            complete = true;
            return reader.getConsumed();
          }
          state = 2;
        }
        break;
      case 4: 
        tag = reader.peekTag();
        if ((tag & 0x20) == 32)
        {
          reader.enter(tag);
          state = 3;
        }
        else
        {
          byte[] res = reader.readContent();
          if (res == null) {
            return reader.getConsumed();
          }
          if (sink != null) {
            sink.write(res, 0, res.length);
          } else {
            appendContent(res, 0, res.length);
          }
          complete = true;
          return reader.getConsumed();
        }
        break;
      }
    }
    return reader.getConsumed();
  }
}
