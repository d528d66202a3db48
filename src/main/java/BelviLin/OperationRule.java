package BelviLin;

/** Says why a table refuses a statement kind; null when it accepts it. */
public interface OperationRule {
	String validateOperation(ApiConnection connection, ParsedStatement statement, OperationType operation);
}
