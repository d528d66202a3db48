package BelviLin;

/** QueryListenerAdapter's engine: a SQL translator whose dialects the first commit does not show; translate reads or sets a setting like config. */
public class QueryTranslator extends ComponentCore {
	public QueryTranslator(Object events, Object owner) {
		super(events, owner);
	}

	public void setValidating(boolean validating) { set("Validating", validating); }
	public void setCatalog(String catalog) { set("Catalog", catalog); }
	public void setDialect(int dialect) { set("Dialect", dialect); }
	public void setTimeout(int timeout) { set("Timeout", timeout); }
	public void setQuotePrefix(String quotePrefix) { set("QuotePrefix", quotePrefix); }
	public void setQuoteSuffix(String quoteSuffix) { set("QuoteSuffix", quoteSuffix); }
	public void setPreserveCase(boolean preserveCase) { set("PreserveCase", preserveCase); }
	public void setSchema(String schema) { set("Schema", schema); }
	public void setAllowComments(boolean allowComments) { set("AllowComments", allowComments); }

	public String translate(String setting) { return config(setting); }
}
