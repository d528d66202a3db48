/*
 * Sliding byte window over an input stream for an LZ-style matcher, holding history behind the
 * current position and reserved lookahead ahead of it. createWindow sizes the buffer, and
 * setSource plus reset start reading. moveNext advances one byte, shifting and refilling once the
 * position passes readLimit. getMatchLength measures how far the current bytes repeat earlier
 * ones.
 */
package BelviLin;

import java.io.IOException;
import java.io.InputStream;

public class LzWindow
{
	public byte[] window;
	InputStream source;
	int readLimit;
	boolean finished;
	int maxSize;
	public int bufferOffset;
	public int windowSize;
	public int currentPos;
	int historySize;
	int reserveSize;
	public int validEnd;

	public void moveWindow()
	{
		// Keeps historySize bytes behind the current position, one fewer when positive, and slides
		// the rest to index 0. For example, offset 0, position 5000 and history 4096 give start
		// 903, and bufferOffset becomes -903.
		int start = bufferOffset + currentPos - historySize;

		if (start > 0)
		{
			start = start - 1;
		}

		int bytesToMove = bufferOffset + validEnd - start;

		for (int i = 0; i < bytesToMove; i++)
		{
			window[i] = window[start + i];
		}

		bufferOffset -= start;
	}

	public void readBlock() throws IOException
	{
		if (finished)
		{
			return;
		}

		while (true)
		{
			// bufferOffset is zero or negative after a shift, so subtracting it enlarges the free
			// space.
			int blockSize = (0 - bufferOffset) + windowSize - validEnd;

			if (blockSize == 0)
			{
				return;
			}

			int result = source.read(window, bufferOffset + validEnd, blockSize);

			if (result == -1)
			{
				// At end of input the limit becomes the last valid byte, capped so bufferOffset +
				// readLimit does not pass maxSize.
				readLimit = validEnd;

				if (bufferOffset + readLimit > maxSize)
				{
					readLimit = maxSize - bufferOffset;
				}

				finished = true;

				return;
			}

			validEnd = validEnd + result;

			// readLimit advances only once a full reserve of lookahead lies past the current
			// position.
			if (validEnd >= currentPos + reserveSize)
			{
				readLimit = validEnd - reserveSize;
			}
		}
	}

	void releaseBuffer()
	{
		window = null;
	}

	public void createWindow(int historyByteCount, int reservedByteCount, int addingBufferSize)
	{
		historySize = historyByteCount;
		reserveSize = reservedByteCount;
		int totalRequiredSize = historySize + reserveSize + addingBufferSize;

		if (window == null || windowSize != totalRequiredSize)
		{
			releaseBuffer();
			windowSize = totalRequiredSize;
			window = new byte[(windowSize)];
		}

		// Positions beyond maxSize trigger a shift in moveNext, which keeps reserveSize bytes free
		// at the end.
		maxSize = windowSize - reserveSize;
	}

	public void setSource(InputStream newSource)
	{
		source = newSource;
	}

	public void detachSource()
	{
		source = null;
	}

	public void reset() throws IOException
	{
		bufferOffset = 0;
		currentPos = 0;
		validEnd = 0;
		finished = false;
		readBlock();
	}

	public void moveNext() throws IOException
	{
		currentPos++;

		if (currentPos > readLimit)
		{
			if (bufferOffset + currentPos > maxSize)
			{
				moveWindow();
			}

			readBlock();
		}
	}

	public byte getByteAt(int idx)
	{
		return window[bufferOffset + currentPos + idx];
	}

	public int getMatchLength(int offset, int absoluteOffset, int maxRange)
	{
		int indexNew = absoluteOffset + 1;

		// After end of input, the compare range is clipped to the bytes actually read.
		if (finished && currentPos + offset + maxRange > validEnd)
		{
			maxRange = validEnd - (currentPos + offset);
		}

		offset += bufferOffset + currentPos;

		int matchStart = offset;

		while (matchStart - offset < maxRange)
		{
			// Each byte is compared with the one absoluteOffset + 1 earlier, and the result is the
			// length of the equal run, up to maxRange.
			if (window[matchStart] != window[matchStart - indexNew])
			{
				break;
			}

			matchStart++;
		}

		return matchStart - offset;
	}

	public int available()
	{
		return validEnd - currentPos;
	}

	public void skip(int value)
	{
		bufferOffset += value;
		readLimit -= value;
		currentPos -= value;
		validEnd -= value;
	}
}
