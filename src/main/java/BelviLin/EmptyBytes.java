package BelviLin;

public class EmptyBytes extends ByteConstants {
}
