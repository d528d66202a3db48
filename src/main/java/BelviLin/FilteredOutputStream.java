package BelviLin;

import java.io.IOException;
import java.io.OutputStream;

class FilteredOutputStream extends BaseOutputStream implements ByteSink
{
    public FilteredOutputStream(OutputStream target, int wrapMode, ByteSink sink) throws IOException
    {
        this.sink = new SinkStream(target, sink);
        Base64EncodingStream base64 = new Base64EncodingStream(wrapMode);
        base64.setSink(this);

        engine = new DeflaterOutputBase(this.sink, base64);
        initialized = true;
    }

    @Override
    protected void onOpen() throws IOException
    {
    }

    @Override
    public void write(byte[] b, int offset, int len) throws IOException
    {
        engine.deflateInput(b, offset, len);
    }

    @Override
    protected void onClose() throws IOException
    {
    }

    @Override
    public void receive(byte[] data, int offset, int len)
    {
        try
        {
            engine.encryptAndWrite(data, len);
        }
        catch (IOException ex)
        {
        }
    }

}
