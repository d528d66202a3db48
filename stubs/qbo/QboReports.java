// Stand-in for QuickBooks Online, for tests and the README start; not the real service
package qbo;

import static qbo.Data.*;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.*;
import java.util.function.Function;

/**
 * GET /reports/{type}: reports computed from the stored entities, as QBO's Header, Columns and Rows (Section rows with a
 * Header, nested Rows and a Summary; Data rows of ColData value/id). Transactions post to accounts (invoice: A/R and the
 * items' income accounts; sales receipt: deposit account; payment, credit memo, bill, bill payment likewise); an account's
 * CurrentBalance counts as its opening balance. start_date/end_date (or report_date) bound the transactions; unbounded
 * when not given. Types: BalanceSheet, ProfitAndLoss, TrialBalance, AccountList, CustomerBalance, VendorBalance,
 * AgedReceivables, AgedPayables.
 */
final class QboReports {
	private final Map<String, List<Map<String, Object>>> data;
	private final LocalDate from, to;
	/** Account Id -> amount posted in the period (in the account's own sense: assets and expenses up, liabilities and income up). */
	private final Map<String, BigDecimal> posted = new HashMap<>();

	private QboReports(Map<String, List<Map<String, Object>>> data, LocalDate from, LocalDate to) {
		this.data = data;
		this.from = from;
		this.to = to;
	}

	static QboStandIn.Reply report(Map<String, List<Map<String, Object>>> data, String type, Map<String, String> q, boolean json) {
		String end = q.getOrDefault("end_date", q.getOrDefault("report_date", ""));
		LocalDate from = date(q.get("start_date"), LocalDate.MIN), to = date(end, LocalDate.MAX);
		QboReports r = new QboReports(data, from, to);
		Map<String, Object> header = map("Time", ZonedDateTime.now(QboStandIn.ZONE).toOffsetDateTime().toString(), "ReportName", type,
				"ReportBasis", q.getOrDefault("accounting_method", "Accrual"), "StartPeriod", from == LocalDate.MIN ? "" : from.toString(),
				"EndPeriod", to == LocalDate.MAX ? "" : to.toString(), "Currency", "USD");
		Object[] body;
		switch (type) {
			case "BalanceSheet": body = r.balanceSheet(); break;
			case "ProfitAndLoss": body = r.profitAndLoss(); break;
			case "TrialBalance": body = r.trialBalance(); break;
			case "AccountList": body = r.accountList(); break;
			case "CustomerBalance": body = r.openBalances("Invoice", "CustomerRef", "Customer", false); break;
			case "VendorBalance": body = r.openBalances("Bill", "VendorRef", "Vendor", false); break;
			case "AgedReceivables": body = r.openBalances("Invoice", "CustomerRef", "Customer", true); break;
			case "AgedPayables": body = r.openBalances("Bill", "VendorRef", "Vendor", true); break;
			default: throw QboStandIn.invalid("2030", "Invalid ID", "Report " + type + " is not a report of this API");
		}
		Map<String, Object> rep = map("Header", header, "Columns", map("Column", body[0]), "Rows", map("Row", body[1]));
		String text = json ? toJson(rep) : "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" + xml(new StringBuilder(), "Report", with(map("xmlns", QboStandIn.NS), rep));
		return new QboStandIn.Reply(200, (json ? "application/json" : "application/xml") + ";charset=UTF-8", text.getBytes(StandardCharsets.UTF_8), null);
	}

	private static Map<String, Object> with(Map<String, Object> m, Map<String, Object> more) {
		m.putAll(more);
		return m;
	}

	private static LocalDate date(String s, LocalDate none) {
		return s == null || s.isEmpty() ? none : LocalDate.parse(s.substring(0, 10));
	}

	// ---- report parts

	private static List<Object> columns(String... titleType) {
		List<Object> cols = new ArrayList<>();
		for (int i = 0; i < titleType.length; i += 2) {
			String key = titleType[i].isEmpty() ? titleType[i + 1].toLowerCase() : titleType[i].toLowerCase().replaceAll("\\W+", "_");
			cols.add(map("ColTitle", titleType[i], "ColType", titleType[i + 1], "MetaData", List.of(map("Name", "ColKey", "Value", key))));
		}
		return cols;
	}

	private static Map<String, Object> cell(String value, String id) {
		return id == null ? map("value", value) : map("value", value, "id", id);
	}

	private static Map<String, Object> data(String name, String id, BigDecimal... amounts) {
		List<Object> cells = new ArrayList<>(List.of(cell(name, id)));
		for (BigDecimal a : amounts) cells.add(cell(a == null ? "" : money(a), null));
		return map("ColData", cells, "type", "Data");
	}

	/** A section: header title, its rows, and a summary that totals each money column of the Data and Summary rows below. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> section(String group, String title, String total, List<Object> rows, int width) {
		BigDecimal[] sum = new BigDecimal[width];
		Arrays.fill(sum, BigDecimal.ZERO);
		for (Object o : rows) {
			Map<String, Object> r = (Map<String, Object>) o;
			List<Object> cells = list(r.containsKey("Summary") ? sub(r, "Summary").get("ColData") : r.get("ColData"));
			for (int i = 1; i < cells.size(); i++) {
				String v = str(((Map<String, Object>) cells.get(i)).get("value"));
				if (v.matches("-?\\d+(\\.\\d+)?")) sum[i - 1] = sum[i - 1].add(new BigDecimal(v));
			}
		}
		Map<String, Object> s = map("Header", map("ColData", empty(title, width)), "Rows", map("Row", rows),
				"Summary", map("ColData", data(total, null, sum).get("ColData")), "type", "Section", "group", group);
		if (title == null) s.remove("Header");
		return s;
	}

	/** A section of only a Summary: the total of the rows given. */
	private static Map<String, Object> totalOnly(String group, String total, List<Object> rows, int width) {
		Map<String, Object> s = section(group, null, total, new ArrayList<>(rows), width);
		s.remove("Rows");
		return s;
	}

	private static List<Object> empty(String title, int width) {
		List<Object> cells = new ArrayList<>(List.of(cell(title, null)));
		for (int i = 0; i < width; i++) cells.add(cell("", null));
		return cells;
	}

	private static BigDecimal total(Map<String, Object> section) {
		return new BigDecimal(str(list(sub(section, "Summary").get("ColData")).get(1)));
	}

	// ---- postings

	private Map<String, Object> find(String type, String id) {
		return data.getOrDefault(type, List.of()).stream().filter(e -> str(e.get("Id")).equals(id)).findFirst().orElse(null);
	}

	private boolean inPeriod(Map<String, Object> txn) {
		LocalDate d = date(str(txn.get("TxnDate")), LocalDate.MIN);
		return !d.isBefore(from) && !d.isAfter(to);
	}

	private String accountOf(String type) {
		return data.get("Account").stream().filter(a -> str(a.get("AccountType")).equals(type)).map(a -> str(a.get("Id"))).findFirst().orElse("");
	}

	private void post(String account, BigDecimal amount) {
		if (!account.isEmpty()) posted.merge(account, amount, BigDecimal::add);
	}

	/** Posts each transaction of the period: sales lines to the items' income accounts, purchase lines to their expense accounts. */
	private void postAll() {
		String ar = accountOf("Accounts Receivable"), ap = accountOf("Accounts Payable");
		for (String t : List.of("Invoice", "SalesReceipt", "CreditMemo", "Payment", "Bill", "BillPayment")) {
			for (Map<String, Object> e : data.getOrDefault(t, List.of())) {
				if (!inPeriod(e)) continue;
				BigDecimal total = num(e.get("TotalAmt")), sign = t.equals("CreditMemo") ? BigDecimal.ONE.negate() : BigDecimal.ONE;
				for (Object o : list(e.get("Line"))) {
					Map<String, Object> l = (Map<String, Object>) o, d;
					if ((d = sub(l, "SalesItemLineDetail")) != null) post(ref(find("Item", str(d.get("ItemRef"))), "IncomeAccountRef"), num(l.get("Amount")).multiply(sign));
					if ((d = sub(l, "ItemBasedExpenseLineDetail")) != null) post(ref(find("Item", str(d.get("ItemRef"))), "ExpenseAccountRef"), num(l.get("Amount")));
					if ((d = sub(l, "AccountBasedExpenseLineDetail")) != null) post(str(d.get("AccountRef")), num(l.get("Amount")));
				}
				switch (t) {
					case "Invoice": post(ar, total); break;
					case "CreditMemo": post(ar, total.negate()); break;
					case "SalesReceipt": post(str(e.get("DepositToAccountRef")), total); break;
					case "Payment": post(ar, total.negate()); post(str(e.get("DepositToAccountRef")), total); break;
					case "Bill": post(ref(e, "APAccountRef").isEmpty() ? ap : ref(e, "APAccountRef"), total); break;
					default: post(ap, total.negate()); post(str(sub(sub(e, "CheckPayment"), "BankAccountRef")), total.negate());
				}
			}
		}
	}

	private static String ref(Map<String, Object> e, String name) {
		return e == null ? "" : str(e.get(name));
	}

	private static BigDecimal num(Object v) {
		return str(v).isEmpty() ? BigDecimal.ZERO : new BigDecimal(str(v));
	}

	private static String money(BigDecimal v) {
		return v.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	private BigDecimal balance(Map<String, Object> a, boolean opening) {
		return posted.getOrDefault(str(a.get("Id")), BigDecimal.ZERO).add(opening ? num(a.get("CurrentBalance")) : BigDecimal.ZERO);
	}

	/** One section per account type that has accounts: a Data row per account with its balance. */
	private List<Object> byType(boolean opening, String... types) {
		List<Object> out = new ArrayList<>();
		for (String type : types) {
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> a : data.get("Account")) {
				if (str(a.get("AccountType")).equals(type)) rows.add(data(str(a.get("Name")), str(a.get("Id")), balance(a, opening)));
			}
			String g = type.replace(" ", "");
			if (!rows.isEmpty()) out.add(section(g, type, "Total " + type, rows, 1));
		}
		return out;
	}

	private static final String[] ASSETS = {"Bank", "Accounts Receivable", "Other Current Asset", "Fixed Asset", "Other Asset"};
	private static final String[] LIABILITIES = {"Accounts Payable", "Credit Card", "Other Current Liability", "Long Term Liability"};
	private static final String[] INCOME = {"Income", "Other Income"}, EXPENSES = {"Cost of Goods Sold", "Expense", "Other Expense"};

	private BigDecimal sum(List<Object> sections) {
		return sections.stream().map(s -> total((Map<String, Object>) s)).reduce(BigDecimal.ZERO, BigDecimal::add);
	}

	/** The equity the opening balances (CurrentBalance) stand for: assets less liabilities. */
	private BigDecimal openingEquity() {
		BigDecimal equity = BigDecimal.ZERO;
		for (Map<String, Object> a : data.get("Account")) {
			boolean asset = Arrays.asList(ASSETS).contains(str(a.get("AccountType"))), liability = Arrays.asList(LIABILITIES).contains(str(a.get("AccountType")));
			equity = equity.add(asset ? num(a.get("CurrentBalance")) : liability ? num(a.get("CurrentBalance")).negate() : BigDecimal.ZERO);
		}
		return equity;
	}

	private Object[] balanceSheet() {
		postAll();
		List<Object> equity = byType(true, "Equity");
		equity.add(data("Opening Balance Equity", null, openingEquity()));
		equity.add(data("Net Income", null, sum(byType(false, INCOME)).subtract(sum(byType(false, EXPENSES)))));
		List<Object> liabilitiesAndEquity = new ArrayList<>(List.of(section("Liabilities", "Liabilities", "Total Liabilities", byType(true, LIABILITIES), 1)));
		liabilitiesAndEquity.add(section("Equity", "Equity", "Total Equity", equity, 1));
		return new Object[] {columns("", "Account", "Total", "Money"), List.of(section("TotalAssets", "ASSETS", "TOTAL ASSETS", byType(true, ASSETS), 1),
				section("TotalLiabilitiesAndEquity", "LIABILITIES AND EQUITY", "TOTAL LIABILITIES AND EQUITY", liabilitiesAndEquity, 1))};
	}

	private Object[] profitAndLoss() {
		postAll();
		List<Object> income = byType(false, INCOME), expenses = byType(false, EXPENSES), rows = new ArrayList<>(income);
		rows.addAll(expenses);
		rows.add(totalOnly("NetIncome", "Net Income", List.of(data("", null, sum(income).subtract(sum(expenses)))), 1));
		return new Object[] {columns("", "Account", "Total", "Money"), rows};
	}

	private Object[] trialBalance() {
		postAll();
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> a : data.get("Account")) {
			BigDecimal b = balance(a, true);
			boolean debit = Arrays.asList(ASSETS).contains(str(a.get("AccountType"))) || Arrays.asList(EXPENSES).contains(str(a.get("AccountType")));
			if (b.signum() != 0) rows.add(data(str(a.get("Name")), str(a.get("Id")), debit ? b : null, debit ? null : b));
		}
		rows.add(data("Opening Balance Equity", null, null, openingEquity()));
		rows.add(totalOnly("GrandTotal", "TOTAL", rows, 2));
		return new Object[] {columns("", "Account", "Debit", "Money", "Credit", "Money"), rows};
	}

	private Object[] accountList() {
		List<Object> rows = new ArrayList<>();
		postAll();
		for (Map<String, Object> a : data.get("Account")) {
			Map<String, Object> r = data(str(a.get("Name")), str(a.get("Id")), balance(a, true));
			List<Object> cells = list(r.get("ColData"));
			cells.addAll(1, List.of(cell(str(a.get("AccountType")), null), cell(str(a.get("AccountSubType")), null), cell(str(a.get("Description")), null)));
			rows.add(r);
		}
		return new Object[] {columns("Account", "Account", "Type", "AccountType", "Detail Type", "DetailAccountType", "Description", "String", "Balance", "Money"), rows};
	}

	/** Open Balance of invoices or bills due by the end date, per customer or vendor; aged by days past due when aged. */
	private Object[] openBalances(String txn, String refName, String party, boolean aged) {
		String[] buckets = aged ? new String[] {"Current", "1 - 30", "31 - 60", "61 - 90", "91 and over", "Total"} : new String[] {"Total"};
		LocalDate asOf = to == LocalDate.MAX ? LocalDate.now(QboStandIn.ZONE) : to;
		Map<String, BigDecimal[]> open = new TreeMap<>();
		Map<String, String> names = new HashMap<>();
		for (Map<String, Object> e : data.getOrDefault(txn, List.of())) {
			BigDecimal due = num(e.get("Balance"));
			if (due.signum() == 0 || date(str(e.get("TxnDate")), LocalDate.MIN).isAfter(asOf)) continue;
			String id = str(e.get(refName));
			names.put(id, str(sub(e, refName).get("name")));
			BigDecimal[] row = open.computeIfAbsent(id, k -> new BigDecimal[buckets.length]);
			long late = java.time.temporal.ChronoUnit.DAYS.between(date(str(e.get("DueDate")), asOf), asOf);
			int b = !aged ? 0 : late <= 0 ? 0 : late <= 30 ? 1 : late <= 60 ? 2 : late <= 90 ? 3 : 4;
			for (int i : b == buckets.length - 1 ? new int[] {b} : new int[] {b, buckets.length - 1}) row[i] = (row[i] == null ? BigDecimal.ZERO : row[i]).add(due);
		}
		List<Object> rows = new ArrayList<>();
		open.forEach((id, amounts) -> rows.add(data(names.get(id), id, amounts)));
		List<Object> out = new ArrayList<>(rows);
		out.add(totalOnly("GrandTotal", "TOTAL", rows, buckets.length));
		List<String> cols = new ArrayList<>(List.of("", party));
		for (String b : buckets) cols.addAll(List.of(b, "Money"));
		return new Object[] {columns(cols.toArray(new String[0])), out};
	}

	// ---- XML: lower-case scalar keys are attributes (ColData value/id, Row type/group), the rest elements

	@SuppressWarnings("unchecked")
	private static String xml(StringBuilder b, String name, Object v) {
		if (v instanceof List) {
			for (Object o : (List<Object>) v) xml(b, name, o);
			return b.toString();
		}
		if (!(v instanceof Map)) {
			b.append('<').append(name).append('>').append(esc(v)).append("</").append(name).append('>');
			return b.toString();
		}
		Map<String, Object> m = (Map<String, Object>) v;
		b.append('<').append(name);
		Function<Map.Entry<String, Object>, Boolean> attr = e -> Character.isLowerCase(e.getKey().charAt(0)) && !(e.getValue() instanceof Map || e.getValue() instanceof List);
		for (Map.Entry<String, Object> e : m.entrySet()) if (attr.apply(e)) b.append(' ').append(e.getKey()).append("=\"").append(esc(e.getValue())).append('"');
		b.append('>');
		for (Map.Entry<String, Object> e : m.entrySet()) if (!attr.apply(e)) xml(b, e.getKey(), e.getValue());
		b.append("</").append(name).append('>');
		return b.toString();
	}

	private static String esc(Object v) {
		return String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
