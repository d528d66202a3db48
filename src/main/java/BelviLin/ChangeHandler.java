/*
 * Callback contract for a change source reporting created records, deleted records and errors tied
 * to a record.
 */
package BelviLin;

public interface ChangeHandler {
    void onCreate(ChangeSource source, ChangeRecord record) throws ReportException2;

    void onDelete(ChangeSource source, ChangeRecord record) throws ReportException2;

    void onError(ChangeSource source, ChangeRecord record, ReportException2 cause) throws ReportException2;
}
