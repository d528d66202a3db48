package BelviLin;

public class JsonResultParser extends DataWriter {
	public JsonResultParser(RequestContext context) { super(context, "json"); }
}
