/*
 * Turns DSA domain parameters (prime, subprime, generator) plus a private and/or public value into
 * JCA key objects. Callers fill the public fields, then call initKeys with a provider name.
 * initKeys derives a missing public value from the private one and builds publicKey and, when a
 * private value exists, privateKey. getKeySize reports the bit length of the prime.
 */
package BelviLin;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

class DsaKeyPair extends KeyPairBase{
    public BigInteger privateValue = null;
    public BigInteger prime = null;
    public BigInteger subprime = null;
    public BigInteger generator = null;
    public BigInteger publicValue = null;

    public DsaKeyPair(){
        keySize = 2;
    }

    /**
     * Each of prime, subprime and generator must be set, and at least one of the two values;
     * otherwise error 280 is thrown before any key is built.
     */
    public void initKeys(String provider){
        if ((prime == null) || (subprime == null) || (generator == null))
            throw new ToolkitException(280, "DSA key data is missing one or more parameters.");
        else if ((publicValue == null) && (privateValue == null))
            throw new ToolkitException(280, "DSA key data contained no public or private values.");
        // Derives the public value as generator^private mod prime; for example generator 2,
        // private 3 and prime 11 give 8.
        if (publicValue == null)
            publicValue = generator.modPow(privateValue, prime);
        try{
            KeyFactory factory = getKeyFactory("DSA", provider);
            if (publicValue != null)
                publicKey = factory.generatePublic(new DSAPublicKeySpec(publicValue, prime, subprime, generator));
            if (privateValue != null)
                privateKey = factory.generatePrivate(new DSAPrivateKeySpec(privateValue, prime, subprime, generator));
        }
        catch (Exception ex){
            // Every failure from the key factory or key generation surfaces as the same error 280
            // with this fixed message.
            throw new ToolkitException(280, "Could not validate DSA key data.");
        }
    }

    @Override
    public int getKeySize(){
        // Zero until the prime is set; a 2048-bit prime reports 2048.
        return prime != null ? prime.bitLength() : 0;
    }
}
