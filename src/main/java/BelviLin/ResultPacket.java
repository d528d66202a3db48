package BelviLin;

/** A reply whose bytes are already built. */
class ResultPacket implements CountingTask {
	private final byte[] data;
	private final ByteWriter out;

	public ResultPacket(byte[] data, ByteWriter out) {
		this.data = data;
		this.out = out;
	}

	@Override
	public void run() {
		if (data.length > 0) {
			out.write(data, 0, data.length);
		}
	}

	@Override
	public long getCount() {
		return -1;
	}
}
