package BelviLin;

/** Prints a user statement for logs, with the password masked. */
abstract class UserStatement {
	Node spec;

	public abstract String toSql();
}
