package BelviLin;

class CcmParameters {
	public byte[] nonce;
	public byte[] mac;
	public int macLength;
	public byte[] key;
	public byte[] associatedData;
}
