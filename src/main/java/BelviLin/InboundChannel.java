package BelviLin;

/** The inbound byte path of a connection (the place of a TLS layer; none is offered). */
interface InboundChannel {
	byte[] read(byte[] data, int offset, int length);
}
