/*
 * Decodes an ASN.1 algorithm identifier from an AsnReader: a sequence holding an OID and, when
 * present, a [0]-tagged parameter block that is kept as raw bytes and, for one specific OID, also
 * parsed into EncapsulatedContent.
 */
package BelviLin;

class AlgorithmParams
{
  public String oid = "";
  public byte[] data = null;
  public EncapsulatedContent params = null;
  
  public void decode(AsnReader input)
  {
    input.beginSequence();
    this.oid = input.readOid();
    if (input.hasMore())
    {
      input.beginTag(160);
      if (this.oid.equals("1.2.840.113549.1.9.16.1.4"))
      {
        // content is wrapped in an octet string and decoded in place
        input.beginTag(4);
        input.mark();
        this.params = new EncapsulatedContent();
        this.params.decode(input);
        // data takes the bytes read since the mark, so it holds the encoding that params was
        // parsed from.
        this.data = input.readSinceMark();
        input.endTag();
      }
      else
      {
        this.data = input.readRemaining();
      }
      input.endTag();
    }
    input.endSequence();
  }
}
