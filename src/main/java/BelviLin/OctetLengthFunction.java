package BelviLin;

import java.nio.charset.StandardCharsets;

/** OCTET_LENGTH(x): the length of x in UTF-8 bytes (what OctetLengthRewriter makes of LENGTH). */
public class OctetLengthFunction extends BuiltinFunction {
	public OctetLengthFunction() {
		super("OCTET_LENGTH", 4, 1, 1);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception {
		return checkArgs(args, true) ? ArgUtils.toStringValue(args[0], "").getBytes(StandardCharsets.UTF_8).length : null;
	}
}
