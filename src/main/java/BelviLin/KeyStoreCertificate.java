package BelviLin;

import java.security.SecureRandom;

/** Random number generator returned by CryptoProvider.lookupCertificate. */
public class KeyStoreCertificate extends SecureRandom {
}
