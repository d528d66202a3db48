package BelviLin;

public enum OperationType {
	INSERT, UPDATE, DELETE, CALL_OPERATION
}
