package BelviLin;

import java.nio.charset.Charset;

public class TextEncoding {
	private final Charset charset;

	public TextEncoding(String name) {
		this.charset = Charset.forName(name);
	}

	public String decode(byte[] data) {
		return new String(data, charset);
	}
}
