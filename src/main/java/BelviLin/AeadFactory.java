/*
 * Builds authenticated stream ciphers with a 256-bit key, 128-bit block and 128-bit tag, and gives
 * each cipher its own AeadEngine. createCipher returns a Decryptor whose engine is initialised
 * with a final true flag. createTaggedCipher returns an Encryptor whose engine is initialised with
 * false and the extra data array. The nonce, tag position and tag length held here are copied into
 * an engine only when that cipher is created, so the setters must run before the create call to
 * affect it.
 */
package BelviLin;

public class AeadFactory extends CipherAlgorithm {

    /**
     * Passed to AeadEngine.init as its counter argument, so every cipher created after setNonce
     * shares the same value; it starts at zero.
     */
    private long nonce = 0L;
    private boolean tagAtStart = false;
    /**
     * Zero until setTagLength is called, then forwarded to each new engine's setTagLength.
     */
    private int tagLength = 0;

    public AeadFactory() throws ProtocolException {
        blockSizes = new SizeRange[]{new SizeRange(128, 128, 0)};
        keySizes = new SizeRange[]{new SizeRange(256, 256, 0)};
        tagSizes = new SizeRange[]{new SizeRange(128, 128, 64)};
        keySize = 256;
        blockSize = 128;
        tagSize = 128;
        tagAtStart = false;
        setTagSize(128);
    }

    @Override
    public void generateKey() throws ProtocolException {
        // With the fixed keySize of 256 this asks for 256 / 8 = 32 random bytes.
        setKey(NameMatcher.randomBytes(keySize / 8));
    }

    @Override
    public void generateIv() throws ProtocolException {
        // The IV is always 12 random bytes, whatever blockSize is set to.
        setIv(NameMatcher.randomBytes(12));
    }

    public void setTagLength(int length) {
        tagLength = length;
    }

    public void setNonce(long value) {
        nonce = value;
    }

    public void setTagAtStart(boolean isTagAtStart) {
        tagAtStart = isTagAtStart;
    }

    @Override
    public CipherOperation createCipher(byte[] key, byte[] iv, byte[] aad) throws ProtocolException {
        // The inherited getTagLength() becomes the engine's needed length, which is separate from
        // the tagLength field passed as the last argument.
        return new Decryptor(key, iv, aad, getTagLength(), nonce, tagAtStart, tagLength);
    }

    @Override
    public CipherOperation createTaggedCipher(byte[] key, byte[] iv, byte[] aad, byte[] ad) throws ProtocolException {
        return new Encryptor(key, iv, aad, ad, nonce, tagAtStart, tagLength);
    }

    class Encryptor extends TaggedCipherStream implements CipherOperation {

        private AeadEngine engine = new AeadEngine();

        Encryptor(byte[] key, byte[] fa, byte[] ci,
                byte[] co, long counter, boolean isTagAtStart, int tagOffset)
                throws ProtocolException {
            super(fa, 16, 16, 1, 1, 16);
            streamMode = true;
            noPadding = true;
            authenticated = true;
            // Compared with the Decryptor's init, this call passes co instead of null, a fixed 16
            // instead of the caller's needed length, and false instead of true as the last flag.
            engine.init(key, fa, ci, co, 16, counter, false);
            engine.setTagAtStart(isTagAtStart);
            engine.setTagLength(tagOffset);
        }

        @Override
        public void update(byte[] addedData, byte[] oldHash,
                byte[] hash, int associatedLength)
                throws ProtocolException {
            engine.update(addedData, oldHash, hash, associatedLength);
        }

        @Override
        protected void processBuffer() throws Exception {
            // The engine's return value replaces the inherited buffer, so whatever the base stream
            // reads next is the processed data.
            buffer = (engine.processIncoming(buffer));
        }

        @Override
        public byte[] doFinal(byte[] b, int srcHash, int hashedLength)
                throws Exception {
            return engine.doFinal(b, srcHash, hashedLength);
        }

        @Override
        public byte[] getTag() {
            return engine.getTag();
        }

        @Override
        public void setTag(byte[] password) {
            engine.setTag(password);
        }

    }

    class Decryptor extends CipherStream implements CipherOperation {

        private AeadEngine engine = new AeadEngine();

        Decryptor(byte[] key, byte[] fa, byte[] ci,
                int needed, long counter, boolean isTagAtStart, int tagOffset)
                throws ProtocolException {
            super(fa, 16, 16, 1, 1, 16);
            streamMode = true;
            noPadding = true;
            authenticated = true;
            engine.init(key, fa, ci, null, needed, counter, true);
            engine.setTagAtStart(isTagAtStart);
            engine.setTagLength(tagOffset);
        }

        @Override
        protected void processBuffer() throws Exception {
            // Mirrors Encryptor.processBuffer but goes through processOutgoing, and the result
            // likewise replaces the buffer.
            buffer = engine.processOutgoing(buffer);
        }

        @Override
        public byte[] doFinal(byte[] b, int srcHash, int hashedLength) throws Exception {
            return engine.doFinal(b, srcHash, hashedLength);
        }

        @Override
        public byte[] getTag() {
            return engine.getTag();
        }

        @Override
        public void setTag(byte[] password) {
            throw new EngineException("Encrypt cannot set tag.");
        }
    }
}
