package BelviLin;

public enum LiteralType {
	STRING, NUMBER, NULL, BOOLEAN, PARAMETER
}
