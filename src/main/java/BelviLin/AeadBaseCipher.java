package BelviLin;

public abstract class AeadBaseCipher {
}
