package BelviLin;

import java.util.zip.Deflater;

/** Raw deflate over java.util.zip: state 0 compresses input, 1 finishes the stream (then 2), 3 sync-flushes (then 0). */
public class DefaultEngine extends BufferedDecoder {
	private final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
	private int givenPos;
	private long readAtGiven;

	public DefaultEngine() {
		engine = new DecoderEngine();
		reset();
	}

	public void setLevel(int level) {
		deflater.setLevel(level);
	}

	@Override
	public int decodeBlock(byte[] output, int offset, int length) throws EngineException {
		int produced = readInto(output, offset, length);
		if (produced > 0) {
			return produced;
		}
		if (inputPos < inputEnd && deflater.needsInput()) {
			deflater.setInput(inputBuffer, inputPos, inputEnd - inputPos);
			givenPos = inputPos;
			readAtGiven = deflater.getBytesRead();
		}
		switch (state) {
		case 0:
			// after setLevel the first call may only switch parameters, so repeat until input is taken or output made
			do {
				produced = deflater.deflate(output, offset, length, Deflater.NO_FLUSH);
			} while (produced == 0 && !deflater.needsInput());
			break;
		case 1:
			deflater.finish();
			produced = deflater.deflate(output, offset, length, Deflater.NO_FLUSH);
			if (deflater.finished()) {
				state = 2;
			}
			break;
		case 3:
			produced = deflater.deflate(output, offset, length, Deflater.SYNC_FLUSH);
			if (produced < length) {
				state = 0;
			}
			break;
		default:
			return 0;
		}
		if (inputPos < inputEnd) {
			inputPos = givenPos + (int) (deflater.getBytesRead() - readAtGiven);
		}
		totalRead += produced;
		return produced;
	}
}
