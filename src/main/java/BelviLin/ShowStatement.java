package BelviLin;

/** SHOW [FULL] [GLOBAL|SESSION] what [FROM|IN name] [LIKE 'pattern' | WHERE ...]. */
public class ShowStatement extends Node {
	protected String what;
	protected String scope;
	protected String from;
	protected String like;

	public ShowStatement(QueryVisitor context, String what) {
		super(context);
		this.what = what;
	}

	/** What is shown, as written after SHOW in upper case (DATABASES, TABLES, FULL COLUMNS, VARIABLES, ...). */
	@Override
	public String getObjectName() {
		return what;
	}
}
