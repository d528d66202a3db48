/*
 * Reads one ASN.1 sequence holding an integer version, an optional header, an algorithm identifier
 * and payload bytes, in that order.
 */
package BelviLin;

class VersionedRecord {
  public int version = 0;
  public OptionalField header = new OptionalField();
  public AlgorithmIdentifier body = new AlgorithmIdentifier();
  public byte[] payload = ByteConstants.DEFAULT_BYTES; /* mutable */

  public void readFrom(AsnReader xi) {
    xi.beginSequence();
    version = xi.readInt();
    header.readFrom(xi);
    body.decode(xi);
    payload = xi.readBytes();
    xi.endSequence();
  }
}
