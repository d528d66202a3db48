package BelviLin;

/** name = value option of CREATE DATABASE/USER. */
public class StatementOption {
	public String name;
	public String value;
}
