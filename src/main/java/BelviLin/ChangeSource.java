package BelviLin;

/** What a ChangeHandler is told about: the source of a change. */
public interface ChangeSource {
}
