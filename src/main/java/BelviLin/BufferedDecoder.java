/*
 * Keeps a caller-supplied input slice and hands out its bytes one at a time, while a shared
 * DecoderEngine produces output that callers drain through readInto or readFinal. The state code
 * and the engine's drained flag together answer the idle, ended and exhausted checks.
 */
package BelviLin;

/**
 * Abstract base class for buffered streaming codecs.
 * Holds the input buffer and reads the output produced by the bit engine.
 */
abstract class BufferedDecoder {
    byte[] window;
    int windowStart;
    int windowEnd;
    byte[] inputBuffer;
    int inputPos;
    int inputEnd;
    long totalRead;
    DecoderEngine engine;
    // 0 = idle, 1 = flushing, 2 = ended, 3 = finished
    int state;

    public void reset() {
        this.state = 0;
        this.totalRead = 0L;
        this.engine.reset();
        this.windowStart = 1;
        this.windowEnd = 1;
    }

    /**
     * Exhausted only when the slice is consumed and the engine holds no pending output.
     */
    public boolean isInputExhausted() {
        return this.inputPos == this.inputEnd && engine.isDrained();
    }

    public boolean isEnded() {
        return this.state == 2 && engine.isDrained();
    }

    public boolean isIdle() {
        return this.state == 0 && engine.isDrained();
    }

    public int readInto(byte[] output, int offset, int count) {
        int bytesRead = engine.drain(output, offset, count);
        // Only this path adds to totalRead.
        totalRead += bytesRead;
        return bytesRead;
    }

    public int readFinal(byte[] output, int offset, int count) {
        if (engine.bitCount > 0) {
            // Emit an empty stored block so the output ends on a byte boundary
            engine.writeBits(0, 3);
            engine.alignToByte();
            // Zero length, then its ones' complement.
            engine.writeBits(0, 16);
            engine.writeBits(65535, 16);
        }

        return engine.drain(output, offset, count);
    }

    public abstract int decodeBlock(byte[] input, int offset, int length) throws EngineException;

    /**
     * The array is held, not copied; inputEnd is exclusive, so length 0 leaves the slice empty.
     */
    public void setInput(byte[] data, int offset, int length) {
        this.inputBuffer = data;
        this.inputPos = offset;
        this.inputEnd = offset + length;
    }

    public void markFlushing() {
        this.state = 1;
    }

    public void markFinished() {
        this.state = 3;
    }

    int readByte() {
        if (isInputExhausted()) {
            return -1;
        } else {
            // Masking maps a stored byte -1 to 255, keeping the -1 end marker unambiguous.
            return this.inputBuffer[this.inputPos++] & 255;
        }
    }
}
