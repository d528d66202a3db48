package BelviLin;

/** A statement run on the database without a result set. */
class CommandStatement extends Node {
}
