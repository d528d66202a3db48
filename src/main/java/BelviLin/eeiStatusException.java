package BelviLin;

/** A translation error with its status code (e.g. 1099: a delimiter in a value and no release character). */
public class eeiStatusException extends EngineException {
	public eeiStatusException(int code, String message) {
		super(code, message);
	}
}
