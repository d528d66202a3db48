package BelviLin;

class EncapsulatedContent extends SequenceValue {
}
