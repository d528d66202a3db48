/*
 * Pairs a salt with key parameters as a KeySpec, keeping the salt array by reference without
 * copying it.
 */
package BelviLin;

import java.security.spec.KeySpec;

class EncryptionKeySpec implements KeySpec {
  private KeyParameters params;
  private byte[] salt;

  public EncryptionKeySpec(byte[] salt, KeyParameters paramSpec) {
      this.params = paramSpec;
      this.salt = salt;
  }

}
