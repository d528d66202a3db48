package BelviLin;

class Pkcs12Params extends SequenceValue {
}
