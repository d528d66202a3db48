package BelviLin;

/** The record a ChangeHandler is told about. */
public interface ChangeRecord {
}
