package BelviLin;

/**
 * Implements MD5 digest algorithm.
 */
public class MD5Digest extends DigestBase {
    /**
     * Constructor.
     */
    public MD5Digest() throws ProtocolException {
        this(null);
    }

    /**
     * Constructor.
     * @param source Source data for hash computation.
     */
    public MD5Digest(byte[] source) throws ProtocolException {
        super("MD5", source);
    }
}
