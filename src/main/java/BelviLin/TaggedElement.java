/*
 * Reads one constructed ASN.1 element into public fields: an integer code, an optional
 * object-identifier name, an algorithm identifier and an octet-string value. The tag is entered
 * before reading and exited after, so the reader ends just past the element.
 */
package BelviLin;

class TaggedElement
{
  public int code = 0;
  public String name = null;
  public AlgorithmIdentifier attributes = new AlgorithmIdentifier();
  public byte[] value = ByteConstants.EMPTY;
  
  public void readFrom(AsnReader input, int tag)
  {
    input.enter(tag);
    
    code = input.readInteger();
    // 6 is the universal OBJECT IDENTIFIER tag; when it is absent, name keeps its previous value,
    // null on a fresh instance.
    if (input.peekTag() == 6) {
      name = input.readObjectIdentifier();
    }
    attributes.decode(input);
    value = input.readOctetString();
    
    input.exit();
  }
}
