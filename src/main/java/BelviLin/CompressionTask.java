/*
 * Copies every byte from input 0 to output 0, either through a compressing stream or through the
 * matching inflating stream, as chosen by the constructor flag. process() picks the direction and
 * wraps any IOException in an EngineException, and both paths copy in 4096-byte chunks.
 */
package BelviLin;

import java.io.IOException;

class CompressionTask extends CompressionTaskBase
{
	/**
	 * Level handed to the compressing stream; nothing shown here changes it from 9.
	 */
	private int level = 9;
	private boolean compress = true;

	/**
	 * Creates new task object.
	 * 
	 * @param compress Set to <code>true</code> to compress data, <code>false</code> to decompress.
	 */
	public CompressionTask(boolean compress)
	{
		super(262658L);

		this.compress = compress;
	}

	@Override
	public void process() throws EngineException
	{
		ReadableStream inStream = getInput(0);
		OutputSink outStream = getOutput(0);

		try
		{
			if (compress)
			{
				compressStream(inStream, outStream);
			}
			else
			{
				decompressStream(inStream, outStream);
			}
		}
		catch (IOException ex)
		{
			throw new EngineException(ex);
		}
	}

	private void compressStream(ReadableStream inStream, OutputSink outStream) throws IOException
	{
		DeflatingOutputStream dos = new DeflatingOutputStream(outStream.getStream(), level, null);

		// finish runs in the finally block, so the compressed stream is completed even if reading
		// the input throws.
		try
		{
			byte[] buffer = new byte[4096];
			int count;

			// A read that returns 0 ends the copy just as end of input (-1) does.
			while ((count = inStream.read(buffer, 0, buffer.length)) > 0)
			{
				// Write to output stream.
				dos.write(buffer, 0, count);
			}
		}
		finally
		{
			// Finish and flush everything.
			dos.finish();
		}
	}

	private void decompressStream(ReadableStream inStream, OutputSink outStream)
	{
		InflatingInputStream iis = new InflatingInputStream(inStream.getSource());

		try
		{
			iis.prepare();

			byte[] buffer = new byte[4096];
			int count;

			while ((count = iis.read(buffer, 0, buffer.length)) > 0)
			{
				outStream.write(buffer, 0, count);
			}
		}
		finally
		{
			// Closing in finally releases the inflater even when prepare or a read throws.
			iis.close();
		}
	}
}
