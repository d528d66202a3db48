package BelviLin;

public interface EncryptedListener extends EncryptedCallback {
}
