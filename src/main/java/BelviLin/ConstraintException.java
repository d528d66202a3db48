package BelviLin;

/** A table constraint (not an exception: the name is the first commit's). */
public class ConstraintException extends SchemaElement {
	protected final ConstraintKind kind;
	protected String name;

	public ConstraintException(ConstraintKind kind, String name) {
		this.kind = kind;
		this.name = name;
	}
}
