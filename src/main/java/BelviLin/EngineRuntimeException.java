package BelviLin;

public class EngineRuntimeException extends RuntimeException {
	public EngineRuntimeException(Throwable cause) {
		super(cause);
	}
}
