package BelviLin;

import java.io.IOException;

class DeflaterOutputBase
{
	protected Keystream cipher = null;
	private byte[] buffer = null;
	protected BufferedDecoder deflater = null;
	protected OutputChannel output = null;

	/**
	 * Creates new object with specified low-level output.
	 * 
	 * @param output Low-level output.
	 * @param deflater deflater.
	 */
	public DeflaterOutputBase(OutputChannel output, BufferedDecoder deflater)
	{
		this.output = output;
		buffer = new byte[4096];
		this.deflater = deflater;
	}

	/**
	 * Creates new object with specified low-level output.
	 * 
	 * @param output Low-level output.
	 */
	public DeflaterOutputBase(OutputChannel output)
	{
		this(output, new DefaultEngine());
	}

	/**
	 * Sets current compression level.
	 * 
	 * @param value Value to set.
	 */
	public void setLevel(int value)
	{
		// If we are working with deflater object...
		if (deflater instanceof DefaultEngine)
		{
			// Change compression level.
			DefaultEngine aDeflater = (DefaultEngine)deflater;

			aDeflater.setLevel(value);
		}
	}

	/**
	 * Updates the buffer with produced output.
	 * 
	 * @return Number of bytes produced.
	 * @throws IOException 
	 */
	private int fillBuffer() throws IOException
	{
		// Obtain more deflated data and write to buffer.
		int count = deflater.decodeBlock(buffer, 0, buffer.length);

		// Encrypt saved data and write to output.
		encryptAndWrite(buffer, count);

		// Return number of updated items.
		return count;
	}

	/**
	 * Encrypts and writes specified data to output stream.
	 * 
	 * @param value Data to encrypt & write.
	 * @param count Number of bytes to write.
	 * @throws IOException Output error.
	 */
	public void encryptAndWrite(byte[] value, int count) throws IOException
	{
		// If we have cipher...
		if (cipher != null)
		{
			for (int i = 0; i < count; i++)
			{
				// Produce and save byte. Then update cipher.
				byte ch = (byte)(value[i] ^ cipher.nextKey());

				cipher.update(value[i]);
				value[i] = ch;
			}
		}

		// If there is some data to write...
		if (count > 0)
		{
			// Write data to output.
			output.write(value, 0, count);
		}
	}

	/**
	 * Accepts another portion of input to deflater.
	 * 
	 * @param input Input data.
	 * @param offset Offset to start copying data from.
	 * @param count Number of bytes to write.
	 * @throws IOException Output error.
	 */
	public void deflateInput(byte[] input, int offset, int count) throws IOException
	{
		// Find out how input we can consume in one shot.
		final int MaxBlockSize = 1000;

		// While we have something to write...
		while (count > 0)
		{
			// Set block size.
			int length = count < MaxBlockSize ? count : MaxBlockSize;

			// Setup input for writing.
			deflater.setInput(input, offset, length);

			// While input is not exhausted...
			while (!deflater.isInputExhausted())
			{
				// Obtain more deflated data and write to buffer.
				int produced = fillBuffer();

				// If no data was produced...
				if (produced <= 0)
				{
					// Check if all input was consumed. If not, this is an error.
					if (!deflater.isInputExhausted())
					{
						// This is an error. Deflater failed to write input.
						throw new IOException("Failed to deflate input.");
					}

					// No more data is available, we are okay with no output.
					break;
				}
			}

			// Update input variables.
			offset += length;
			count -= length;
		}
	}

	/**
	 * Finishes deflating and writes pending output.
	 * 
	 * @throws IOException Output error.
	 */
	public void finish() throws IOException
	{
		// Mark deflater as 'finishing'.
		deflater.markFlushing();

		while (!deflater.isEnded())
		{
			// Flush data (drain deflater).
			fillBuffer();
		}

		// Flush output.
		this.output.flush();
	}

	/**
	 * Flushes pending deflated data and writes it to output.
	 * 
	 * @throws IOException Output error.
	 */
	public void flushAndFinish() throws IOException
	{
		// Mark deflater as 'finishing'.
		deflater.markFinished();

		// While there are bytes to deflate...
		while (!deflater.isIdle())
		{
			// Produce more deflated data.
			int produced = fillBuffer();

			// No data produced while input remains: fail instead of looping forever.
			if (produced <= 0 && !deflater.isIdle())
			{
				throw new EngineException(199, "Unable to deflate all input.");
			}
		}

		int fullCount = deflater.readFinal(buffer, 0, buffer.length);

		if (fullCount > 0)
		{
			this.output.write(buffer, 0, fullCount);
		}

		// Flush final output.
		this.output.flush();
	}

	/**
	 * Writes 2-byte integer to output.
	 * 
	 * @param value Value to write.
	 * @throws IOException Output error.
	 */
	protected void writeShort(int value) throws IOException
	{
		output.write((byte)(value));
		output.write((byte)(value >> 8));
	}

	/**
	 * Writes 4-byte integer to output.
	 * 
	 * @param value Value to write.
	 * @throws IOException Output error.
	 */
	protected void writeInt(int value) throws IOException
	{
		writeShort(value);
		writeShort(value >> 16);
	}
}
