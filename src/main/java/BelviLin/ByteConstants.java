package BelviLin;

public class ByteConstants {
	public static final byte[] EMPTY = new byte[0];
	public static final byte[] DEFAULT_BYTES = EMPTY;
}
