package BelviLin;

class OutputBuffer extends AsnEncoder {
}
