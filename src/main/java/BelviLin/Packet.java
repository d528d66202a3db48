package BelviLin;

/** One MySQL packet: length is the whole packet with its 4-byte header. */
class Packet {
	public int length;
	public byte sequence;
	public byte[] payload;

	Packet(int length, byte sequence, byte[] payload) {
		this.length = length;
		this.sequence = sequence;
		this.payload = payload;
	}

	/** The packet at the start of data (header only, no payload), or null if the header is incomplete. */
	public static Packet peek(byte[] data, long capabilities) {
		if (data.length < 4) {
			return null;
		}
		int size = (data[0] & 0xff) | (data[1] & 0xff) << 8 | (data[2] & 0xff) << 16;
		return new Packet(size + 4, data[3], null);
	}

	/** A writer for the reply to the packet with this sequence number. */
	public static PacketWriter header(byte sequence) {
		return new PacketWriter(sequence + 1);
	}
}
