package BelviLin;

// describe(Throwable) is inherited from StringUtils.
public class ErrorDetail extends StringUtils {
}
