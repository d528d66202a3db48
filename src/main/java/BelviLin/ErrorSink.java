package BelviLin;

/** Collects error messages. */
interface ErrorSink {
	void add(String message);
}
