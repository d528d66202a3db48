package BelviLin;

class DsaParams extends SequenceValue {
}
