package BelviLin;

/** UPDATE table SET column = value, ... [WHERE]. */
public class UpdateStatement extends Node {
	public UpdateStatement(QueryVisitor context) {
		super(context);
	}
}
