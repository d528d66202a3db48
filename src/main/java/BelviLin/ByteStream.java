/*
 * Abstract byte source and sink: subclasses read into a buffer and write a buffer slice at an
 * absolute long position.
 */
package BelviLin;

abstract class ByteStream {
	public abstract long read(byte[] buffer, int position, int length);
	public abstract void writeAt(long position, byte[] buffer, int offset, int length);
}
