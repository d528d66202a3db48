package BelviLin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Deflate (mode 0) or inflate (mode 1) on the JDK, piece by piece. Compressed data travels as Base64 text;
 * getBytes returns all bytes produced so far (compressed in mode 0, inflated in mode 1). Strict: Base64 input
 * must be one line and the stream must be complete at finish. Data is a preset dictionary. Limit is the
 * compression effort in percent (levels 0-9). Start and window only take the values the JDK has (0, 16).
 */
class TextTransformEngine {
	public boolean initializing;
	private boolean strict;
	private int mode;
	private int limit = 100;
	private byte[] dictionary = new byte[0];
	private Deflater deflater;
	private Inflater inflater;
	private final ByteArrayOutputStream produced = new ByteArrayOutputStream();

	TextTransformEngine(TextProcessor owner, Object target) {
	}

	void setStrict(boolean value) {
		strict = value;
	}

	void setMode(int value) {
		if (value != 0 && value != 1) {
			throw new ToolkitException(281, "Mode must be 0 (compress) or 1 (decompress).");
		}
		mode = value;
		reset();
	}

	void setLimit(int value) {
		if (value < 0 || value > 100) {
			throw new ToolkitException(282, "Limit must be 0 to 100.");
		}
		limit = value;
	}

	void setStart(int value) {
		if (value != 0) {
			throw new ToolkitException(283, "Only start 0 is supported.");
		}
	}

	void setWindow(int value) {
		if (value != 16) {
			throw new ToolkitException(284, "Only window 16 is supported.");
		}
	}

	void setData(byte[] value) {
		dictionary = value == null ? new byte[0] : value.clone();
	}

	byte[] getBytes() {
		return produced.toByteArray();
	}

	String transform(String source) {
		if (mode == 0) {
			Deflater d = deflater();
			d.setInput(source.getBytes(StandardCharsets.UTF_8));
			byte[] out = drain(d, Deflater.SYNC_FLUSH);
			return Base64.getEncoder().encodeToString(out);
		}
		byte[] in;
		try {
			in = (strict ? Base64.getDecoder() : Base64.getMimeDecoder()).decode(source);
		} catch (IllegalArgumentException e) {
			throw new ToolkitException(285, "The input is not Base64 text.");
		}
		return new String(inflate(in), StandardCharsets.UTF_8);
	}

	void finish() {
		if (mode == 0) {
			Deflater d = deflater();
			d.finish();
			drain(d, Deflater.NO_FLUSH);
		} else if (strict && (inflater == null || !inflater.finished())) {
			throw new ToolkitException(286, "The compressed stream is incomplete.");
		}
		deflater = null;
		inflater = null;
	}

	private void reset() {
		deflater = null;
		inflater = null;
		produced.reset();
	}

	private Deflater deflater() {
		if (deflater == null) {
			deflater = new Deflater(limit * 9 / 100);
			if (dictionary.length > 0) {
				deflater.setDictionary(dictionary);
			}
		}
		return deflater;
	}

	private byte[] drain(Deflater d, int flush) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		do {
			n = d.deflate(buf, 0, buf.length, flush);
			out.write(buf, 0, n);
		} while (flush == Deflater.SYNC_FLUSH ? n == buf.length : !d.finished());
		byte[] result = out.toByteArray();
		produced.write(result, 0, result.length);
		return result;
	}

	private byte[] inflate(byte[] in) {
		if (inflater == null) {
			inflater = new Inflater();
		}
		if (inflater.finished()) {
			if (strict && in.length > 0) {
				throw new ToolkitException(287, "Data follows the end of the compressed stream.");
			}
			return new byte[0];
		}
		inflater.setInput(in);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				if (n == 0 && inflater.needsDictionary()) {
					inflater.setDictionary(dictionary);
					continue;
				}
				if (n == 0) {
					break;
				}
				out.write(buf, 0, n);
			}
		} catch (DataFormatException | IllegalArgumentException e) {
			throw new ToolkitException(288, "Invalid compressed data: " + e.getMessage());
		}
		if (strict && inflater.finished() && inflater.getRemaining() > 0) {
			throw new ToolkitException(287, "Data follows the end of the compressed stream.");
		}
		byte[] result = out.toByteArray();
		produced.write(result, 0, result.length);
		return result;
	}
}
