package BelviLin;

public class CryptoHeader {
}
