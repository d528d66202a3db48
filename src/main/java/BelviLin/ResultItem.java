package BelviLin;

/** An item (row) of a result source. */
class ResultItem {
}
