package BelviLin;

public class ByteList extends ByteArrayBuilder {
	public int size() {
		return length();
	}

	public byte get(int index) {
		return byteAt(index);
	}
}
