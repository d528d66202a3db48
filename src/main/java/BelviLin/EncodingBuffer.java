package BelviLin;

class EncodingBuffer extends AsnEncoder {
}
