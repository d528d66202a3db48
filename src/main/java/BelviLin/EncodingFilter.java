package BelviLin;

public interface EncodingFilter {
	void write(byte[] buffer, int offset, int length);
}
