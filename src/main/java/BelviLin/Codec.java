package BelviLin;

public abstract class Codec {
	protected int keySize;
	protected SizeRange[] legalKeySizes;
}
