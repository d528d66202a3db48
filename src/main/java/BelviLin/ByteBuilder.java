package BelviLin;

public class ByteBuilder extends ByteArrayBuilder {
}
