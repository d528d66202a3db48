package BelviLin;

/** Writes a connection's outbound bytes to its socket. */
class OutboundWriterImpl extends ByteWriter {
	private final String id;
	private final ServerTransport transport;

	public OutboundWriterImpl(String id, ServerTransport transport, InboundChannel in) {
		this.id = id;
		this.transport = transport;
	}

	@Override
	public void write(byte[] data, int offset, int size) {
		transport.send(id, data, offset, size);
	}
}
