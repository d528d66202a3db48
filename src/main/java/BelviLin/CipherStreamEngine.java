/*
 * Wraps StreamCipherCore as a stream-mode, unpadded CipherStream with 8-byte blocks. setupKey
 * fills the key schedule and nonce once and returns the round count, which every later
 * processBuffer call uses on the current buffer.
 */
package BelviLin;

class CipherStreamEngine extends CipherStream {

    private int[] encKeys = new int[16];
    private byte[] nonce = new byte[16];
    private int rounds = 16;

    CipherStreamEngine(byte[] key, byte[] iv, int k, int e, int internalTypeID) {
        super(iv, 8, 8, k, e, internalTypeID);
        rounds = StreamCipherCore.setupKey(key, encKeys, nonce);
        streamMode = true;
        noPadding = true;
    }

    @Override
    protected void processBuffer() throws Exception {
        StreamCipherCore.process(buffer, encKeys, nonce, rounds);
    }

}
