package BelviLin;

public class XmlResultParser extends DataWriter {
	public XmlResultParser(RequestContext context) { super(context, "xml"); }
}
