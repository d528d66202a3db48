/*
 * Decodes an ASN.1 structure made of a DirectoryName followed by content bytes. decode enters the
 * structure, lets the name read its part, then reads payload and leaves; the defaults are an empty
 * name and ByteConstants.EMPTY.
 */
package BelviLin;

class Envelope {

   public DirectoryName request;
   public byte[] payload;

   public Envelope() {
      this.request = new DirectoryName();
      this.payload = ByteConstants.EMPTY;
   }

   public void decode(AsnReader reader) {
      reader.enter();
      this.request.decode(reader);
      this.payload = reader.readContent();
      reader.leave();
   }
}
