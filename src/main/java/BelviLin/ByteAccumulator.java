package BelviLin;

public class ByteAccumulator extends ResponseBuffer {
}
