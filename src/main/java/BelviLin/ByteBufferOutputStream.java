/*
 * Collects every byte written to it in an in-memory ByteArrayBuilder. Once close has run, both
 * write methods throw IOException, but the bytes already gathered can still be taken out with
 * toByteArray.
 */
package BelviLin;

import java.io.IOException;
import java.io.OutputStream;

class ByteBufferOutputStream
extends OutputStream {
    private ByteArrayBuilder buffer = new ByteArrayBuilder();
    private boolean closed = false;

    @Override
    public void write(int n) throws IOException {
        if (this.closed) {
            throw new IOException("Output stream was already closed.");
        }
        this.buffer.appendByte((byte)(n & 0xFF));
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException {
        if (this.closed) {
            throw new IOException("Output stream was already closed.");
        }
        this.buffer.appendBytes(bytes, offset, length);
    }

    @Override
    public void close() throws IOException {
        this.closed = true;
    }

    public byte[] toByteArray() {
        byte[] contents = this.buffer.toByteArray();
        // The buffer is cleared after copying, so each call returns only the bytes written since
        // the previous call, and a second call with no writes in between returns the builder's
        // empty result.
        this.buffer.clear();
        return contents;
    }
}
