package BelviLin;

/** The protocol side of one connection, driven by the server's socket loop. */
interface ProtocolHandler {
	void start();

	void onData(byte[] data, int offset, int length);
}
