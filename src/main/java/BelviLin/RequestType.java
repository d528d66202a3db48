package BelviLin;

/** STANDARD runs statement text; EXTENDED also binds parameter values (prepared statements). */
public enum RequestType {
	STANDARD, EXTENDED
}
