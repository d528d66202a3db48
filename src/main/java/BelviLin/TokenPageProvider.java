package BelviLin;

/** Paging driven by the caller: the operation reserves pages of pageSize from page on, up to limit rows; tokens are "page[:skip]". */
public class TokenPageProvider implements PageProvider {
	public int pageSize, page = 1, limit;
	public String next;

	public void setPageSize(int pageSize) { this.pageSize = pageSize; }
	public void setPage(int page) { this.page = page; }
	public void setLimit(int limit) { this.limit = limit; }

	@Override
	public void advance(String next) { this.next = page + ":" + pageSize; }

	/** The page of the token; skip[0] gets the rows to skip in it. */
	public static int parseToken(String token, int[] skip) {
		String[] parts = token.split(":");
		skip[0] = parts.length > 1 ? StringUtils.toInt(parts[1], 0) : 0;
		return StringUtils.toInt(parts[0], 1);
	}
}
