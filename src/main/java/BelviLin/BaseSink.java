/*
 * Declares an abstract, package-private class with no members of its own.
 */
package BelviLin;

abstract class BaseSink {
}
