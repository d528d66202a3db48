package BelviLin;

public class CipherInputException extends ProtocolException {
	public CipherInputException(String paramName) {
		super("Value cannot be null: " + paramName);
	}
}
