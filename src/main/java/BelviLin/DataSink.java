package BelviLin;

interface DataSink {
	void write(byte[] data, int offset, int length);
}
