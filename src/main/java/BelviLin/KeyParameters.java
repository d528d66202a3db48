package BelviLin;

class KeyParameters {
}
