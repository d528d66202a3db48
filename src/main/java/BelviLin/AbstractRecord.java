package BelviLin;

/** Base of the record types DefaultRdbAdapter and PlaceholderRecord. */
abstract class AbstractRecord {
}
