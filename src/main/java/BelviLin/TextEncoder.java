package BelviLin;

import java.nio.charset.Charset;

public class TextEncoder {
	public byte[] encode(Object value, Charset charset, byte[] def) {
		return value == null ? def : ArgUtils.toStringValue(value, null).getBytes(charset);
	}
}
