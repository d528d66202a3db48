package BelviLin;

public class JsonDataWriter extends DataWriter {
	public JsonDataWriter(RequestContext context) { super(context, "json"); }
}
