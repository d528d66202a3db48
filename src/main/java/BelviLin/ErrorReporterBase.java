package BelviLin;

import java.util.logging.Logger;

/** Gathers the text of an error (append) and hands it to an ErrorSink (emit); with no sink, to the log. */
class ErrorReporterBase {
	private final ErrorSink sink;
	private final StringBuilder text = new StringBuilder();

	protected ErrorReporterBase(ErrorSink sink) {
		this.sink = sink;
	}

	protected void append(String message) {
		text.append(message);
	}

	protected void emit() {
		String message = text.toString();
		text.setLength(0);
		if (sink != null) {
			sink.add(message);
		} else {
			Logger.getLogger("BelviLin").warning(message);
		}
	}
}
