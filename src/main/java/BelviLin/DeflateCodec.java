package BelviLin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * This class provides compression and decompression functionality using the Deflate
 * algorithm.
 */
class DeflateCodec {
    private ByteArrayOutputStream output =  null;
    private InputBuffer input = null;
    private DeflaterStream deflater = null;
    private InflaterStream inflater = null;
    private int level = 4;

    public DeflateCodec() {
    }

    /**
     * Compresses data using deflate algorithm
     * @param data Input data bytes
     * @return Returns compressed data bytes
     * @throws EngineException if data fail to compress
     */
    public byte[] compress(byte[] data) throws EngineException {
        return compressChunk(data, 0, data.length);
    }

    /**
     * Compresses chunk of memory using deflate algorithm.
     *
     * @param data Array of data bytes.
     * @param start Start index in chunk.
     * @param length Length of chunk of byte array.
     * @return Compressed bytes.
     */
    public byte[] compressChunk(byte[] data, int start, int length) throws EngineException {
        try {
            if (output == null) {
                output = new ByteArrayOutputStream();
                deflater = new DeflaterStream(output);
                deflater.setRawMode(true);
                deflater.setLevel(level);
            }

            deflater.write(data, start, length);
            deflater.flush();

            byte[] res = output.toByteArray();
            output.reset();
            return res;
        } catch (IOException e) {
            throw new EngineException(e);
        }
    }

    /**
     * Uncompresses data using inflate algorithm
     * @param data Source array of data bytes
     * @param start Start index in data array.
     * @param length Length of source array of data bytes.
     * @return Returns decompressed data bytes
     * @throws EngineException if data fail to decompress
     */
    public byte[] decompress(byte[] data, int start, int length) throws EngineException {
        feedInput(data, start, length);

        byte[] buffer = new byte[2000];
        int bCount;
        ByteBuilder ouput = new ByteBuilder();

        while ((bCount = readOutput(buffer, 0, buffer.length)) > 0) {
            ouput.append(buffer, 0, bCount);
        }

        return ouput.toByteArray();
    }

    /**
     * Adds chunk of data to buffer.
     *
     * @param data Input data.
     * @param start Start index in chunk.
     * @param length Length of chunk.
     */
    public void feedInput(byte[] data, int start, int length) {
        try {
            if (input == null) {
                input = new InputBuffer(StringEncoder.slice(data, start, length));
                inflater = new InflaterStream(input);
                inflater.setRawMode(true);
                inflater.setNonBlocking(true);
            } else {
                input.append(data, start, length);
            }
        } catch (IOException e) {
            throw new EngineException(e);
        }
    }

    /**
     * Reads data from buffer.
     *
     * @param destination Destination buffer.
     * @param start Start index in destination buffer.
     * @param length Length of buffer.
     * @return Number of bytes read.
     */
    public int readOutput(byte[] destination, int start, int length) {
        try {
            return inflater.read(destination, start, length);
        } catch (IOException e) {
            throw new EngineException(e);
        }
    }

    /**
     * Finish work with deflate engine.
     */
    public void finish() {
        try {
            if (deflater != null) {
                deflater.close();
            }

            if (inflater != null) {
                inflater.close();
            }
        } catch (IOException e) {
            throw new EngineException(e);
        }
    }
    
    /**
     * Sets the compression level. 
     * @param nlevel new level of compression
     */
    public void setLevel(int nlevel) {
    	level = nlevel;
    }
}
