/*
 * Decodes a tagged pair of an OID name and byte content from an AsnReader.
 */
package BelviLin;

class TaggedValue2
{
  public String name = "";
  public byte[] content = EmptyBytes.EMPTY;
  
  public void decodeTagged(AsnReader input, int tagId)
  {
    input.beginTag(tagId);
    this.name = input.readOid();
    this.content = input.readBytes();
    input.endTag();
  }
}
