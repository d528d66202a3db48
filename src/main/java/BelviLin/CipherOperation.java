package BelviLin;

public interface CipherOperation extends BlockTransform {
	byte[] doFinal(byte[] data, int offset, int length) throws Exception;

	byte[] getTag();

	void setTag(byte[] tag);
}
