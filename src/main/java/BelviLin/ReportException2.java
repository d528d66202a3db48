package BelviLin;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ReportException2 extends Exception {
	private final String code;

	public ReportException2(String code, String message) {
		super(message);
		this.code = code;
	}

	public void report(boolean fatal) {
		String text = code == null || code.isEmpty() ? getMessage() : "[" + code + "] " + getMessage();
		Logger.getLogger("BelviLin").log(fatal ? Level.SEVERE : Level.WARNING, text, this);
	}
}
