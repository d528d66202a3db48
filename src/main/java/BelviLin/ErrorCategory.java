package BelviLin;

public enum ErrorCategory {
	CORE, SQL, HTTP, OAUTH, DATA_SOURCE
}
