package BelviLin;

import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/** zlib-format deflating stream at the given level. */
public class DeflatingOutputStream extends DeflaterOutputStream {
	public DeflatingOutputStream(OutputStream out, int level, Object owner) {
		super(out, new Deflater(level));
	}
}
