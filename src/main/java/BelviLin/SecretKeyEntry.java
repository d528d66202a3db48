package BelviLin;

/** Keyed hash algorithm returned by CryptoProvider.lookupSecretKey. */
public abstract class SecretKeyEntry {
}
