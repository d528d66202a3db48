package BelviLin;

/** The reading state of a result source. */
class ResultState {
}
