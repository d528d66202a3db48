package BelviLin;

/** A statement answered with an empty result set. */
class EmptyResultStatement extends Node {
}
