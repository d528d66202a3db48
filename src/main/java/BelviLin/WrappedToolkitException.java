package BelviLin;

public class WrappedToolkitException extends EngineRuntimeException {
	public WrappedToolkitException(Throwable cause) {
		super(cause);
	}
}
