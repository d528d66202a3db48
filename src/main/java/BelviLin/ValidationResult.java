package BelviLin;

/** Outcome of a ValidationCheck; a terminal failure stops the other checks of the property. */
public class ValidationResult {
	private final boolean valid, terminal;
	private final String message;

	public ValidationResult(boolean valid, String message, boolean terminal) {
		this.valid = valid;
		this.message = message;
		this.terminal = terminal;
	}

	public boolean isValid() { return valid; }
	public String getMessage() { return message; }
	public boolean isTerminal() { return terminal; }
}
