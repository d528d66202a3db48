/*
 * Pulls bytes from the inherited input with readByte and feeds them one at a time into a
 * StreamEncoder. The encoder's output comes back through write, which hands it to an optional
 * ByteSink and adds its length to totalRead. decodeBlock runs as a small state machine: 0 creates
 * the encoder, 3 streams bytes, 1 finishes the encoder, and 2 does nothing further.
 */
package BelviLin;

class Base64EncodingStream extends BufferedDecoder implements EncodingFilter
{
    private int verboseSize = 16;
    private StreamEncoder encoder = null;
    private ByteSink sink = null;

    public Base64EncodingStream(int lineWidth)
    {
        verboseSize = lineWidth;
        state = 0;
        engine = new EncodingEngine();
        reset();
    }

    @Override
    public int decodeBlock(byte[] buffer, int offset, int length) throws EngineException
    {
        try
        {
            switch(state)
            {
                case 0:
                    // State 3 is set before any bytes are read, so later calls skip creating the
                    // encoder; a length of 0 or less gives the encoder a 4096-byte buffer.
                    state = 3;
                    encoder = new StreamEncoder(null, verboseSize, this, length > 0 ? length : 4096);
                    break;
                case 1:
                    if (encoder == null)
                        encoder = new StreamEncoder(null, verboseSize, this, length);
                    encoder.finish();
                    state = 2;
                    return 0;
                case 3:
                    break;
                case 2:
                  default:
              return 0;
            }

            // Each call drains input until readByte returns -1, and every path returns 0, so
            // progress shows through write and totalRead rather than the return value.
            if(isInputExhausted()) return 0;

            for(;;)
            {
                int currentByte = readByte();
                if(currentByte == -1) break;
                encoder.write(currentByte);
            }
        }
        catch(Exception e)
        {
            throw new EngineException(104, "Error encoding data.");
        }

        return 0;
    }

    public void setSink(ByteSink s)
    {
        sink = s;
    }

    @Override
    public void write(byte[] buffer, int offset, int length)
    {
        if(sink != null)
        {
            try
            {
                sink.receive(buffer, offset, length);
            }
            catch(Exception e)
            {
                // Nothing.
            }
        }

        // Bytes are counted even when no sink is set or the sink fails.
        totalRead += length;
    }
}
