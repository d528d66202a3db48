/*
 * Node subtype that adds no fields or behaviour of its own.
 */
package BelviLin;

class EmptyStatementSubclass extends Node {
}
