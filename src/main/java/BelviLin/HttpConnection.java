package BelviLin;

public class HttpConnection extends XmlStreamReader {
	public HttpConnection(HttpTransport transport) { super(transport); }
}
