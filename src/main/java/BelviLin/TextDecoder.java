package BelviLin;

import java.nio.charset.Charset;

class TextDecoder {
	/** The bytes as text in the MySQL character set of this collation id (8 latin1, else UTF-8). */
	public static String decode(byte[] bytes, int collation) {
		return new String(bytes, collation == 8 ? Charset.forName("windows-1252") : CharsetConstants.DEFAULT);
	}
}
