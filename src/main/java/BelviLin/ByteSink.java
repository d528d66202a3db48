package BelviLin;

public interface ByteSink {
	void receive(byte[] data, int offset, int length);
}
