package BelviLin;

/** A statement the server accepts and ignores. */
class IgnoredStatement extends Node {
}
