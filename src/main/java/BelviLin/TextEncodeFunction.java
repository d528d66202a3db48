package BelviLin;

import java.nio.charset.Charset;

/**
 * TEXT_ENCODE builtin that turns a string into bytes using a charset named by the second argument.
 */
public class TextEncodeFunction extends BuiltinFunction{
    public TextEncodeFunction(){
        super("TEXT_ENCODE", -3, 2, 2);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args)
            throws Exception{
        checkArgs(args);
        // A null string or charset yields an empty byte array, not null.
        if (isNull(args[0]) || isNull(args[1]))
            return new byte[0];
        if (! (args[0] instanceof String))
            throw ErrorUtils.create(new ErrorBuilder.Builder().code(327684).message("TEXT_ENCODE requires a String as the first input.").build());
        // A charset name given as char[] is accepted by converting it to a String first.
        if (args[1] instanceof char[])
            args[1] = new String((char[])args[1]);
        if (! (args[1] instanceof String))
            throw ErrorUtils.create(new ErrorBuilder.Builder().code(327684).message("TEXT_ENCODE requires a Charset name as the second input.").build());
        // Charset.forName throws for an unknown or malformed name such as "no-such-set"; "UTF-8"
        // resolves normally.
        Charset encoding = Charset.forName((String)args[1]);
        return new TextEncoder().encode(args[0], encoding, new byte[0]);
    }

}
