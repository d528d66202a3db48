package BelviLin;

class ByteArrayBuffer extends ByteArrayBuilder {
}
