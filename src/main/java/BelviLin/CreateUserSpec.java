package BelviLin;

/** CREATE USER [IF NOT EXISTS] name. */
public class CreateUserSpec extends Node {
	protected final String userName;
	protected final boolean ifNotExists;

	public CreateUserSpec(String userName, boolean ifNotExists) {
		this.userName = userName;
		this.ifNotExists = ifNotExists;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isIfNotExists() {
		return ifNotExists;
	}
}
