package BelviLin;

public interface BlockTransform {
    /**
     * Returns true if transform is enabled.
     *
     * @return True if transform is enabled.
     */
    boolean isEnabled();

    /**
     * Returns the block size.
     *
     * @return The block size.
     */
    int getBlockSize();

    /**
     * Returns the output data block size.
     *
     * @return The output data block size.
     */
    int getOutputSize();

    /**
     * Transform source block and write transformed data to destination block.
     *
     * @param source Source buffer.
     * @param sourceIndex Start position for source block.
     * @param sourceLength Source block size.
     * @param destination Destination buffer.
     * @param destinationIndex Start position for destination block.
     * @return Size of transformed data.
     */
    int transformBlock(byte[] source, int sourceIndex, int sourceLength, byte[] destination, int destinationIndex)
            throws Exception;

    /**
     * Transform source block and return transformed data.
     *
     * @param source Source buffer.
     * @param sourceIndex Start position for source block.
     * @param sourceLength Source block size.
     * @return Transformed data.
     */
    byte[] transformFinalBlock(byte[] source, int sourceIndex, int sourceLength) throws Exception;
}
