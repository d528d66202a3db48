package BelviLin;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/** Decodes bytes into characters (keeping a split multi-byte sequence for the next block) and hands them on in chunks. */
public class ChunkWriter {
	private final CharsetDecoder decoder;
	private final ChunkListener listener;
	private final CharBuffer chars;
	private ByteBuffer pending = ByteBuffer.allocate(0);

	public ChunkWriter(int size, String encoding, ChunkListener listener) {
		this.decoder = Charset.forName(StringUtils.isEmpty(encoding) ? "UTF-8" : encoding).newDecoder()
				.onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
		this.listener = listener;
		this.chars = CharBuffer.allocate(size);
	}

	public void write(byte[] buffer, int offset, int length) throws Exception {
		ByteBuffer in = ByteBuffer.allocate(pending.remaining() + length).put(pending).put(buffer, offset, length);
		in.flip();
		while (decoder.decode(in, chars, false).isOverflow()) {
			drain();
		}
		drain();
		pending = in.slice();
	}

	public void flush() throws Exception {
		decoder.decode(pending, chars, true);
		decoder.flush(chars);
		drain();
	}

	private void drain() throws Exception {
		chars.flip();
		if (chars.hasRemaining()) {
			listener.onTextChunk(chars.array(), chars.position(), chars.remaining());
		}
		chars.clear();
	}
}
