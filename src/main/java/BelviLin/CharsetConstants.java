package BelviLin;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

class CharsetConstants {
	public static final Charset DEFAULT = StandardCharsets.UTF_8;
}
