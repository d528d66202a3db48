package BelviLin;

class DigestCodec extends OptionalCodec {
}
