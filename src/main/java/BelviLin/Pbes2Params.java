package BelviLin;

class Pbes2Params extends SequenceValue {
}
