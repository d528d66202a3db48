package BelviLin;

class EdiPartyName extends SequenceValue {
}
