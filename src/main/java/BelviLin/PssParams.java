package BelviLin;

class PssParams extends SequenceValue {
}
