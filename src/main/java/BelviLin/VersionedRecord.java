package BelviLin;

class VersionedRecord {
  public int version = 0;
  public Header header = new Header();
  public AlgorithmIdentifier body = new AlgorithmIdentifier();
  public byte[] payload = ByteConstants.DEFAULT_BYTES; /* mutable */

  public void readFrom(AsnReader xi) {
    xi.beginSequence();
    version = xi.readInt();
    header.decode(xi);
    body.decode(xi);
    payload = xi.readBytes();
    xi.endSequence();
  }
}
