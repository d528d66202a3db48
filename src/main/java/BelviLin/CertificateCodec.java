package BelviLin;

class CertificateCodec extends OptionalCodec {
}
