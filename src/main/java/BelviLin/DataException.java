package BelviLin;

class DataException extends Exception {
	public final int code;

	public DataException(int code, String message) {
		super(message);
		this.code = code;
	}
}
