package BelviLin;

/** The Id of the entity RequestContext.fetch reads. */
public class IdRequest {
	final String id;

	public IdRequest(String id) { this.id = id; }
}
