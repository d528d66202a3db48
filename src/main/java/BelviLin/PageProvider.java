package BelviLin;

/** Asks the query handler for the next page: the argument is the next start position or page token. */
public interface PageProvider {
	void advance(String next);

	default void setPage(String next) { advance(next); }
	default void requestPage(String next) { advance(next); }
}
