package BelviLin;

/** A reply to one client command: run() writes it; getCount() is the number of results, or -1. */
interface CountingTask {
	void run() throws RuntimeException;

	long getCount();
}
