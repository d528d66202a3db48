package BelviLin;

/** The running request's log. */
public class Job extends ActivityLogger {
}
