package BelviLin;

import java.nio.charset.Charset;

public class ByteEncoder {

	// MySQL server capability flags: LONG_PASSWORD | FOUND_ROWS | LONG_FLAG | CONNECT_WITH_DB | PROTOCOL_41
	// | TRANSACTIONS | SECURE_CONNECTION | MULTI_STATEMENTS | MULTI_RESULTS | PS_MULTI_RESULTS | PLUGIN_AUTH
	public static final long DEFAULT_CAPABILITIES = 0x1L | 0x2L | 0x4L | 0x8L | 0x200L
			| 0x2000L | 0x8000L | 0x10000L | 0x20000L | 0x40000L | 0x80000L;
	static final long PROTOCOL_41 = 0x200L, DEPRECATE_EOF = 0x1000000L;
	static final int MORE_RESULTS = 0x8;

	/** ERR packet with SQLSTATE, in the given charset. */
	static byte[] errorPacket(PacketWriter w, ServerError error, Charset charset) {
		w.charset = charset;
		return encodeError(w, error, PROTOCOL_41);
	}

	/** ERR packet; the SQLSTATE is sent to 4.1 clients only. */
	static byte[] encodeError(PacketWriter w, ServerError error, long capabilities) {
		w.writeByte(0xff);
		w.writeInt16(error.code);
		if ((capabilities & PROTOCOL_41) != 0) {
			w.writeByte('#');
			w.writeBytes(error.state.getBytes(CharsetConstants.DEFAULT));
		}
		w.writeBytes(String.valueOf(error.getMessage()).getBytes(w.charset));
		w.end();
		return w.take();
	}

	/** OK packet. */
	static byte[] encode(PacketWriter w, long affectedRows, long insertId, int warnings, String message, boolean more, int status) {
		w.writeByte(0);
		w.writeLength(affectedRows);
		w.writeLength(insertId);
		w.writeInt16(status | (more ? MORE_RESULTS : 0));
		w.writeInt16(warnings);
		if (message != null && !message.isEmpty()) {
			w.writeBytes(message.getBytes(w.charset));
		}
		w.end();
		return w.take();
	}

	/** End of a result set: EOF, or an OK packet with the 0xfe header when the client deprecated EOF. */
	static byte[] encode(PacketWriter w, KeyMaterial summary, boolean more, long capabilities, int status) {
		status |= summary.status | (more ? MORE_RESULTS : 0);
		w.writeByte(0xfe);
		if ((capabilities & DEPRECATE_EOF) != 0) {
			w.writeLength(0);
			w.writeLength(0);
			w.writeInt16(status);
			w.writeInt16(summary.warnings);
		} else {
			w.writeInt16(summary.warnings);
			w.writeInt16(status);
		}
		w.end();
		return w.take();
	}

	/** Auth switch request: 0xfe, plugin name, plugin data (NUL-terminated if asked). */
	static byte[] encode(ByteArrayBuffer body, PacketWriter w, String plugin, String data, boolean terminate) {
		body.append((byte) 0xfe);
		body.append(plugin.getBytes(w.charset));
		body.append((byte) 0);
		body.append(data.getBytes(w.charset));
		if (terminate) {
			body.append((byte) 0);
		}
		w.writeBytes(body.toByteArray());
		w.end();
		return w.take();
	}

	/** A length-encoded string; null for the NULL marker. */
	static String readString(PacketReader r, Charset charset) {
		long length = r.readLength();
		return length < 0 ? null : new String(r.readBytes((int) length), charset);
	}

	static void writeString(PacketWriter w, String s, Charset charset) {
		byte[] bytes = s.getBytes(charset);
		w.writeLength(bytes.length);
		w.writeBytes(bytes);
	}
}
