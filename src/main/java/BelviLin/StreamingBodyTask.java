/*
 * When run, encodes its byte buffer using the context's encoding and the URL and token from the
 * settings, then writes all resulting bytes to the context output.
 */
package BelviLin;

final class StreamingBodyTask extends AbstractSyncTask {
    private ConnectionSettings2 options;
    private ByteArrayBuffer buffer;

    public StreamingBodyTask(ConnectionSettings2 options, TaskContext context) {
        super(context);
        this.options = options;
        buffer = new ByteArrayBuffer();
    }

    @Override
    public void run() throws RuntimeException {
        byte[] bs = new byte[0];
        try {
            bs = ByteEncoder.encode(buffer, context.getEncoding(), options.getUrl(), options.getToken(), false);
        } catch (Exception e) {
            throw new RuntimeException(ExceptionMessages.format(e), e);
        }
        context.getOutput().write(bs, 0, bs.length);
    }

    @Override
    public long getLength() {
        return -1;
    }
}
