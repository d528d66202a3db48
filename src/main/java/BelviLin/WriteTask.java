/*
 * Encodes the input slice given by params with the context's settings and mode, zipping if
 * requested, then writes the whole encoded array to the context output.
 */
package BelviLin;

final class WriteTask extends AbstractSyncTask{

    public WriteTask(TaskContext context, WriteParams params, boolean zip){
        super(context);
        this.params = params;
        this.zip = zip;
    }

    private final WriteParams params;
    private final boolean zip;

    // methods - public
    @Override
    public void run() throws RuntimeException{

        byte[] data = ByteEncoder.encode(
            this.context.getSettings(),
            this.params.getInput(), this.params.getOffset(), this.params.getLength(),
            this.params.getOptions(), this.zip, this.context.getMode());
        this.context.getOutput().write(data, 0, data.length);
    }

    @Override
    public long getLength(){
        // Always -1; no length is computed from params.
        return -1;
    }
}
