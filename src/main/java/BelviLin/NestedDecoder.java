/*
 * Decodes a value whose content is decoded by a nested DecoderBase, and continues across calls
 * until both parts finish. decode creates a plain DecoderBase as the nested decoder, while
 * decodeWith uses the one the caller passes in. encode writes the nested encoding after setting
 * its buffer length to length.
 */
package BelviLin;

class NestedDecoder extends DecoderBase {
  DecoderBase nested = null;

  public NestedDecoder() {
    length = 160;
  }

  public NestedDecoder(final int aLength) {
    length = aLength;
  }

  @Override
  public void encode(final EncodingBuffer out) throws EngineException {
    final EncodingBuffer value = new EncodingBuffer();
     nested.encode(value);
     value.setLength(length);
     out.write(value.toBytes());
  }

  // decode given bytes and return the new offset
  @Override
  public int decode(final byte[] in, final int offset) throws EngineException {
    // Once decoding has finished, later calls consume no input.
    if (done) {
      return offset;
    }
    // The outer part is decoded first, and its returned offset is where the nested content starts.
    int ko = super.decode(in, offset);
    if (null == nested) {
      nested = new DecoderBase();
    }
    ko = nested.decode(in, ko);
    // If the nested decoder still needs bytes, the current offset is returned so that a later call
    // can resume from it.
    if (!nested.done) {
      return ko;
    }
    return decodeRemainder(in, ko);
  }

  public int decodeWith(
	final byte[] in,
    final int offset,
    final DecoderBase aNested
  ) throws EngineException {
    int ko = super.decode(in, offset);
    if (null == nested) {
      // The caller's decoder is taken only on the first call; later calls keep the decoder already
      // stored.
      nested = aNested;
    }
    if (!nested.done) {
      ko = nested.decode(in, ko);
      if (!nested.done) {
        return ko;
      }
    }
    return decodeRemainder(in, ko);
  }
  // returns the offset unchanged
  @Override
  protected int skipBytes(final byte[] in, final int offset) {
	  return offset;
  }
}
