package BelviLin;

/** GETDELETED FROM table [WHERE]: lists the rows deleted from a table. */
public class GetDeletedStatement extends Node {
	public GetDeletedStatement(QueryVisitor context) {
		super(context);
	}
}
