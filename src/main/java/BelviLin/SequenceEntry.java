package BelviLin;

class SequenceEntry extends SequenceValue {
}
