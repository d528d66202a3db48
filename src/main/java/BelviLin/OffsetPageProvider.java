package BelviLin;

/** Paging by start position: the next position is kept for the caller to run the next page. */
public class OffsetPageProvider implements PageProvider {
	public String next;

	@Override
	public void advance(String next) { this.next = next; }
}
