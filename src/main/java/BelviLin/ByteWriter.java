package BelviLin;

/**
 * Abstract class for writing a sequence of bytes.
 */
abstract class ByteWriter {

	public abstract void write(byte[] data, int offset, int size) throws RuntimeException;

}
