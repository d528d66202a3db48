package BelviLin;

class ContentCodec extends OptionalCodec {
}
