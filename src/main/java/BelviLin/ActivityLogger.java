package BelviLin;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Writes an operation's log lines (verbosity 1-5) to the "BelviLin" java.util.logging logger. */
public class ActivityLogger {
	public void log(int verbosity, LogLevel level, String message) throws ReportException2 {
		Logger.getLogger("BelviLin").log(level == LogLevel.WARNING ? Level.WARNING : verbosity <= 2 ? Level.INFO : Level.FINE, message);
	}
}
