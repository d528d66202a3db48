package BelviLin;

class AsnTaggedSequence extends SequenceValue {
}
