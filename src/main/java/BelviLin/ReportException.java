/*
 * A report error built from a message alone; the parent's first argument is passed as empty.
 */
package BelviLin;

/**
 * The Class ReportException.
 * 
 * 
 */
public class ReportException extends ReportException2 {

	public ReportException(final String message) {
		super("", message);
	}
}
