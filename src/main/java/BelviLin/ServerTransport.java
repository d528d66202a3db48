package BelviLin;

/** The connections of a server, by connection id; it logs for them. */
interface ServerTransport extends ClientCallback {
	void send(String id, byte[] data, int offset, int length);

	void close(String id);

	boolean isConnected(String id);

	String getClientAddress(Object id);

	void attachHandler(String id, TaskContext handler);

	void traceReceived(String id, byte[] data, int offset, int length);
}
