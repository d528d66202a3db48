package BelviLin;

/** Receiver of reported data; ReportSink names its callbacks. */
public interface ReportOutput {
}
