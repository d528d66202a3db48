package BelviLin;

import java.util.List;

public class ColumnResolver extends AttributeFormatter {
	/** CustomBaseURL, else the sandbox or production host. */
	public static String getBaseUrl(RequestContext context) {
		if (!StringUtils.isEmpty(context.getParameter("CustomBaseURL"))) {
			return context.getParameter("CustomBaseURL");
		}
		return StringUtils.toBoolean(context.getParameter("usesandbox"), false) ? "https://sandbox-quickbooks.api.intuit.com" : "https://quickbooks.api.intuit.com";
	}

	public static int getTimeout(RequestContext context) { return getTransportSettings(context); }

	public static ColumnInfo[] columnsOf(RequestContext context, String table) throws ReportException2 { return getColumns(context, table); }
	public static List<String> resolveList(String function, Expression where) {
		List<String> names = new java.util.ArrayList<>();
		collect(function, where, names);
		return names;
	}
	private static void collect(String function, Expression e, List<String> names) {
		if (e instanceof FunctionCall && ((FunctionCall) e).getFunctionName().equalsIgnoreCase(function)) {
			names.add(((FunctionCall) e).getName());
		} else if (e instanceof CompositeExpression) {
			collect(function, ((CompositeExpression) e).getLeft(), names);
			collect(function, ((CompositeExpression) e).getRight(), names);
		} else if (e instanceof ComparisonExpression) {
			collect(function, ((ComparisonExpression) e).getLeft(), names);
			collect(function, ((ComparisonExpression) e).getRight(), names);
		}
	}
}
