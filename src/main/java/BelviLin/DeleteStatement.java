package BelviLin;

/** DELETE FROM table [WHERE]. */
public class DeleteStatement extends Node {
	public DeleteStatement(QueryVisitor context) {
		super(context);
	}
}
