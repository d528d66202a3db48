/*
 * Reads one sequence: a byte payload, then an error message only if more data follows, then a
 * nested message body only if still more follows.
 */
package BelviLin;

class ResponseRecord {
	   public byte[] payload = ByteConstants.DEFAULT_BYTES;
	   public String errorMessage = null;
	   public MessageBody detail = null;
	   public void readFrom(AsnReader data) {
		   data.beginSequence();
		   this.payload = data.readBytes();
		    if (data.hasMore()) {
		     	this.errorMessage = data.readString();
		    	if (data.hasMore()) {
		    	this.detail = new MessageBody();
		    	this.detail.readFrom(data);
		      }
		    }
		    data.endSequence();
		  }
}
