package BelviLin;

public enum LogLevel {
	WARNING, DDL
}
