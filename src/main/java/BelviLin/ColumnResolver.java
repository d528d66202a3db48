package BelviLin;

public class ColumnResolver extends AttributeFormatter {
	/** CustomBaseURL, else the sandbox or production host. */
	public static String getBaseUrl(RequestContext context) {
		if (!StringUtils.isEmpty(context.getParameter("CustomBaseURL"))) {
			return context.getParameter("CustomBaseURL");
		}
		return StringUtils.toBoolean(context.getParameter("usesandbox"), false) ? "https://sandbox-quickbooks.api.intuit.com" : "https://quickbooks.api.intuit.com";
	}

	public static int getTimeout(RequestContext context) { return getTransportSettings(context); }
}
