package BelviLin;

import java.nio.charset.Charset;

/** A result set: column count, column definitions, EOF, the rows (text, or binary for prepared statements), EOF. */
class ResultSetResponse extends AbstractSyncTask {
	private final StreamedResultSet rs;
	private final boolean more, binary;
	private long rows;

	/** Text rows (COM_QUERY). */
	public ResultSetResponse(ClientCallback output, TaskContext context, StreamedResultSet rs, boolean more) {
		this(context, rs, more, false);
	}

	/** Binary rows (COM_STMT_EXECUTE). */
	public ResultSetResponse(TaskContext context, SessionState session, StreamedResultSet rs, boolean more) {
		this(context, rs, more, true);
	}

	private ResultSetResponse(TaskContext context, StreamedResultSet rs, boolean more, boolean binary) {
		super(context);
		this.rs = rs;
		this.more = more;
		this.binary = binary;
	}

	@Override
	public void run() throws RuntimeException {
		PacketWriter w = context.getSettings();
		Charset charset = context.getCharset();
		int n = rs.getColumnCount();
		try {
			w.writeLength(n);
			w.end();
			for (int i = 0; i < n; i++) {
				writeColumn(w, rs.getColumn(i), rs.getSource(), context.getCharsetCode(), charset);
			}
			send(endOfRows(w, false));
			for (int r = 0; rs.isStreamMode() ? rs.advance() : r < rs.getRowCount(); r++) {
				int row = rs.isStreamMode() ? -1 : r;
				if (binary) {
					byte[] nulls = new byte[(n + 9) / 8];
					w.writeByte(0);
					PacketWriter values = new PacketWriter(0);
					for (int i = 0; i < n; i++) {
						if (rs.getValue(i) == null) {
							nulls[(i + 2) / 8] |= 1 << ((i + 2) % 8);
						} else {
							ColumnTypes.writeBinaryValue(rs.getColumn(i).type, values, charset, i, rs);
						}
					}
					w.writeBytes(nulls);
					values.end();
					byte[] packet = values.take();
					w.writeBytes(java.util.Arrays.copyOfRange(packet, 4, packet.length));
				} else {
					for (int i = 0; i < n; i++) {
						String value = rs.getString(row, i);
						if (value == null) {
							w.writeByte(0xfb);
						} else {
							ByteEncoder.writeString(w, value, charset);
						}
					}
				}
				w.end();
				rows++;
			}
			send(endOfRows(w, more));
		} catch (Exception e) {
			throw new RuntimeException(ExceptionMessages.messageOf(e), e);
		} finally {
			rs.close();
		}
	}

	/** A column definition packet (protocol 4.1). */
	static void writeColumn(PacketWriter w, Column c, String database, int charsetCode, Charset charset) {
		for (String s : new String[] { "def", c.database.isEmpty() ? database : c.database, c.table, c.table, c.name, c.name }) {
			ByteEncoder.writeString(w, s == null ? "" : s, charset);
		}
		boolean text = c.type == 253 || c.type == 252 || c.type == 254;
		w.writeByte(0x0c);
		w.writeInt16(text ? charsetCode : 63);
		w.writeInt32(c.length);
		w.writeByte(c.type);
		w.writeInt16(c.flags | (text && c.type != 252 ? 0 : ColumnFactory.BINARY));
		w.writeByte(c.decimals);
		w.writeInt16(0);
		w.end();
	}

	private void send(byte[] packets) {
		context.getOutput().write(packets, 0, packets.length);
	}

	/** EOF; it also hands back the packets written before it. */
	private byte[] endOfRows(PacketWriter w, boolean more) {
		return ByteEncoder.encode(w, new KeyMaterial(0, 0, 0), more, context.getProtocolFlags() & ~ByteEncoder.DEPRECATE_EOF, context.getMode());
	}

	@Override
	public long getLength() {
		return rows;
	}
}
