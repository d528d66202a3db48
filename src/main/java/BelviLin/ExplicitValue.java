package BelviLin;

class ExplicitValue extends SequenceValue {
}
