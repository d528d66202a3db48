package BelviLin;

public class ElGamalKeyParameters {
	public byte[] p;
	public byte[] g;
	public byte[] y;
	public byte[] x;
}
