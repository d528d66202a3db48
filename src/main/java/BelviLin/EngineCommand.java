package BelviLin;

/** A command for SmimeSessionWrapper's engine: a text command, or a code with tag, id and hash. */
public class EngineCommand extends CommandMessage {
	public EngineCommand(String text) {
		super(text);
	}

	public EngineCommand(int code, String tag, String id, String hash) {
		super(code, tag, id, hash);
	}
}
