package BelviLin;

public class XmlDataWriter extends DataWriter {
	public XmlDataWriter(RequestContext context) { super(context, "xml"); }
}
