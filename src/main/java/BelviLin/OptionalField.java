package BelviLin;

/**
 * ASN.1 Optional field with marker for raw bytes
 */
class OptionalField {
  /** decoded nested value */
  public Envelope nestedValue = null;

  /** raw bytes, read when the next tag is 128 */
  public byte[] rawValue = null;

  /**
   * Read this OPTIONAL field from the input
   */
  public void readFrom(final AsnReader xi) {
    if (xi.peekTag() == 128) {
      rawValue = xi.readBytes();
    } else {
      nestedValue = new Envelope();
      nestedValue.decode(xi);
    }
  }
}
