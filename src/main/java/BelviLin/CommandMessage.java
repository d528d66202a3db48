package BelviLin;

public class CommandMessage {
	public final int code;
	public final String text;
	public final byte[] data;
	public final String[] args;

	private CommandMessage(int code, String text, byte[] data, String[] args) {
		this.code = code;
		this.text = text;
		this.data = data;
		this.args = args;
	}

	public CommandMessage(String text) {
		this(0, text, null, new String[0]);
	}

	public CommandMessage(byte[] data) {
		this(0, null, data, new String[0]);
	}

	public CommandMessage(int code, String first, String second, String third) {
		this(code, null, null, new String[] { first, second, third });
	}

	public CommandMessage(int code, String first, String second, String third, String fourth) {
		this(code, null, null, new String[] { first, second, third, fourth });
	}

	public CommandMessage(int code, byte[] data, String first, String second) {
		this(code, null, data, new String[] { first, second });
	}
}
