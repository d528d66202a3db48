package BelviLin;

public class SharedConstants extends ByteConstants {
	public static final byte[] DEFAULT_BYTE_ARRAY = EMPTY;
}
