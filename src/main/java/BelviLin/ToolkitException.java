package BelviLin;

public class ToolkitException extends EngineException {
	public ToolkitException(int code, String message) {
		super(code, message);
	}
}
