package BelviLin;

/** A parameter: ? or @name / @@name / :name; its value is bound later. */
public class ParameterRef extends Literal {
	/** The text as written (?, @x, @@x, :x). */
	protected final String marker;

	public ParameterRef(String marker) {
		super(LiteralType.PARAMETER, null);
		this.marker = marker;
		this.name = marker.equals("?") ? null : marker.replaceFirst("^(@@|@|:)", "");
	}
}
