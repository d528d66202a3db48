/*
 * Declares a package-private subclass of BaseHandle that adds nothing.
 */
package BelviLin;

class EmptyHandle extends BaseHandle {
}
