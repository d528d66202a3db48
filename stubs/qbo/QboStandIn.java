// Stand-in for QuickBooks Online, for tests and the README start; not the real service
package qbo;

import static qbo.Data.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.regex.*;

/**
 * QuickBooks Online API v3 on 127.0.0.1: one JDK HttpServer, entities in memory seeded from seed.json.
 * Under /v3/company/{realm}: GET query, GET {entity}/{id}, POST {entity} (create, update, ?operation=delete,
 * ?operation=void or include=void), POST batch, GET cdc, POST upload, GET {entity}/{id}/pdf, POST {entity}/{id}/send,
 * POST taxservice/taxcode, GET reports/{type} (QboReports); bearer token "test-token" or one the token endpoint issued. Outside it: GET /download/{id}
 * (TempDownloadUri), GET /connect/oauth2 (sign-in: redirects at once with a code), POST /oauth2/v1/tokens/bearer,
 * POST /v2/oauth2/tokens/revoke. XML or JSON as the request's Accept (else Content-Type) asks.
 */
public class QboStandIn {
	static final String NS = "http://schema.intuit.com/finance/v3";
	static final ZoneId ZONE = ZoneId.of("America/Los_Angeles");
	/** Fields an entity must have; Name and DisplayName must also be unique. */
	static final String REQUIRED = " Customer.DisplayName Vendor.DisplayName Employee.DisplayName Account.Name Item.Name Term.Name TaxCode.Name"
			+ " Class.Name Department.Name PaymentMethod.Name TaxRate.Name TaxRate.RateValue TaxRate.AgencyRef Invoice.CustomerRef Invoice.Line"
			+ " Estimate.CustomerRef Estimate.Line CreditMemo.CustomerRef CreditMemo.Line SalesReceipt.Line Payment.CustomerRef Payment.TotalAmt"
			+ " Bill.VendorRef Bill.Line BillPayment.VendorRef BillPayment.PayType BillPayment.TotalAmt PurchaseOrder.VendorRef PurchaseOrder.Line ";
	static final Set<String> PEOPLE = Set.of("Customer", "Vendor", "Employee");
	static final Set<String> PAYMENTS = Set.of("Payment", "BillPayment");
	static final Set<String> VOIDABLE = Set.of("Invoice", "Payment", "BillPayment", "SalesReceipt");
	static final Set<String> SENDABLE = Set.of("Invoice", "Estimate", "SalesReceipt", "PurchaseOrder", "CreditMemo");
	static final Set<String> NUMBERED = Set.of("Invoice", "Estimate", "SalesReceipt", "CreditMemo");
	static final Set<String> SYSTEM = Set.of("Id", "SyncToken", "MetaData", "domain", "sparse", "status");

	static class Fault extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;
		final String type, code, detail;

		Fault(int status, String type, String code, String message, String detail) {
			super(message);
			this.status = status;
			this.type = type;
			this.code = code;
			this.detail = detail;
		}

		@Override
		public String toString() {
			return "QuickBooks Online fault " + code + ": " + getMessage() + " (" + detail + ")";
		}

		Map<String, Object> body() {
			return map("Fault", map("type", type, "Error", List.of(map("code", code, "element", "", "Message", getMessage(), "Detail", detail))));
		}
	}

	record Reply(int status, String type, byte[] body, String location) {
	}

	record Blob(byte[] data, String type, String key) {
	}

	private final HttpServer server;
	private String realm = "123";
	private final Map<String, List<Map<String, Object>>> data = new LinkedHashMap<>();
	private final Map<String, String> types = new HashMap<>();
	private final Map<String, Integer> lastId = new HashMap<>();
	private final Map<String, List<Map<String, Object>>> gone = new HashMap<>();
	private final Map<String, Blob> files = new HashMap<>();
	private final Map<String, Long> expiry = new HashMap<>();
	private final Map<String, String> issuedWith = new HashMap<>();
	private final Set<String> refreshTokens = new HashSet<>();
	private final Set<String> codes = new HashSet<>();

	static Fault invalid(String code, String message, String detail) {
		return new Fault(400, "ValidationFault", code, message, detail);
	}

	static Fault missing(String field) {
		return invalid("2020", "Required param missing, need to supply the required value for the API", "Required parameter " + field + " is missing in the request");
	}

	static Fault unsupported(String what) {
		return invalid("6000", "A business validation error has occurred while processing your request", "Business Validation Error: " + what);
	}

	public static QboStandIn start(int port) {
		try {
			return new QboStandIn(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private QboStandIn(int port) throws IOException {
		String seed;
		try (InputStream in = QboStandIn.class.getResourceAsStream("seed.json")) {
			seed = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8) : Files.readString(Path.of(System.getProperty("qbo.seed", "stubs/qbo/seed.json")));
		}
		for (Map.Entry<String, Object> e : ((Map<String, Object>) Data.json(seed)).entrySet()) {
			if (e.getKey().equals("realmId")) {
				realm = str(e.getValue());
			} else if (!e.getKey().startsWith("_")) {
				types.put(e.getKey().toLowerCase(), e.getKey());
				data.put(e.getKey(), new ArrayList<>());
				for (Object o : list(e.getValue())) create(e.getKey(), (Map<String, Object>) o, false);
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		System.out.println("http://127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).port());
	}

	// ---- HTTP

	private static String header(HttpExchange x, String name) {
		String v = x.getRequestHeaders().getFirst(name);
		return v == null ? "" : v;
	}

	private void handle(HttpExchange x) throws IOException {
		String accept = header(x, "Accept").toLowerCase();
		boolean json = accept.contains("json") || !accept.contains("xml") && header(x, "Content-Type").toLowerCase().contains("json");
		Reply r;
		try {
			synchronized (this) {
				r = route(x, json);
			}
		} catch (RuntimeException e) {
			Fault f = e instanceof Fault ? (Fault) e : new Fault(500, "SystemFault", "10000", "An application error has occurred while processing your request", "System Failure Error: " + e);
			r = new Reply(f.status, mime(json), render(json, "IntuitResponse", f.body()), null);
		}
		x.getResponseHeaders().set("Content-Type", r.type);
		if (r.location != null) x.getResponseHeaders().set("Location", r.location);
		x.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(r.body);
		}
	}

	static byte[] render(boolean json, String root, Map<String, Object> body) {
		Map<String, Object> m = json ? new LinkedHashMap<>() : map("xmlns", NS);
		m.putAll(body);
		if (root.equals("IntuitResponse")) m.put("time", ZonedDateTime.now(ZONE).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx")));
		String s = json ? Data.toJson(m) : "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" + Data.toXml(root, m);
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static String mime(boolean json) {
		return json ? "application/json;charset=UTF-8" : "application/xml;charset=UTF-8";
	}

	private static Reply ok(boolean json, String root, Map<String, Object> body) {
		return new Reply(200, mime(json), render(json, root, body), null);
	}

	private static Reply text(int status, String type, String body) {
		return new Reply(status, type + ";charset=UTF-8", body.getBytes(StandardCharsets.UTF_8), null);
	}

	private Reply route(HttpExchange x, boolean json) throws IOException {
		URI u = x.getRequestURI();
		Map<String, String> q = form(u.getRawQuery());
		byte[] raw = x.getRequestBody().readAllBytes();
		String path = u.getPath(), m = x.getRequestMethod(), body = new String(raw, StandardCharsets.UTF_8), auth = header(x, "Authorization");
		String[] p = path.split("/");
		boolean get = m.equals("GET"), post = m.equals("POST");
		if (post && path.equals("/oauth2/v1/tokens/bearer")) return token(auth, form(body));
		if (post && path.equals("/v2/oauth2/tokens/revoke")) return revoke(auth, body);
		if (get && path.equals("/connect/oauth2")) return signIn(q);
		if (get && p.length == 3 && p[1].equals("download")) {
			Blob b = files.get(p[2]);
			return b != null && b.key.equals(q.get("key")) ? new Reply(200, b.type, b.data, null) : text(404, "text/plain", "NoSuchKey");
		}
		if (p.length < 5 || !p[1].equals("v3") || !p[2].equals("company")) return text(404, "text/plain", "Not Found");
		authenticate(auth);
		if (!p[3].equals(realm)) {
			throw new Fault(403, "AuthorizationFault", "3100", "message=ApplicationAuthorizationFailed; errorCode=003100; statusCode=403", "Company " + p[3] + " is not the one of this token");
		}
		String a = p[4].toLowerCase();
		if (p.length == 5 && get && a.equals("query")) return query(q.getOrDefault("query", ""), json);
		if (p.length == 5 && get && a.equals("cdc")) return cdc(q, json);
		if (p.length == 6 && get && a.equals("reports")) return QboReports.report(data, p[5], q, json);
		if (p.length == 5 && post && a.equals("batch")) return batch(entity(parse(body), "IntuitBatchRequest"), q, json);
		if (p.length == 5 && post && a.equals("upload")) return upload(raw, header(x, "Content-Type"), header(x, "Host"), json);
		if (p.length == 6 && post && a.equals("taxservice") && p[5].equalsIgnoreCase("taxcode")) return ok(json, "TaxService", taxService(entity(parse(body), "TaxService")));
		String type = type(p[4]);
		if (p.length == 6 && get) return ok(json, "IntuitResponse", map(type, stored(type, p[5])));
		if (p.length == 7 && get && p[6].equals("pdf")) return new Reply(200, "application/pdf", pdf(type, stored(type, p[5])), null);
		if (p.length == 7 && post && p[6].equals("send")) return ok(json, "IntuitResponse", map(type, send(type, p[5], q.getOrDefault("sendTo", ""))));
		if (p.length != 5 || !post) throw unsupported(m + " " + path + " is not an operation of this API");
		Map<String, Object> e = entity(parse(body), type);
		String op = q.getOrDefault("operation", "").toLowerCase(), include = q.getOrDefault("include", "").toLowerCase();
		boolean dup = include.contains("allowduplicatedocnum");
		return ok(json, "IntuitResponse", map(type, op.equals("delete") ? delete(type, e) : op.equals("void") || include.equals("void") ? voidTxn(type, e)
				: has(e.get("Id")) ? update(type, e, dup) : create(type, e, dup)));
	}

	private void authenticate(String authorization) {
		String t = authorization.regionMatches(true, 0, "Bearer ", 0, 7) ? authorization.substring(7).trim() : "";
		Long until = t.equals("test-token") ? Long.valueOf(Long.MAX_VALUE) : expiry.get(t);
		if (until == null || until < System.currentTimeMillis()) {
			throw new Fault(401, "AUTHENTICATION", "3200", "message=AuthenticationFailed; errorCode=003200; statusCode=401",
					until == null ? "Authentication failed: the bearer token is not valid" : "Token expired: " + t);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> parse(String body) {
		String s = body.trim();
		Object v = s.startsWith("<") ? xml(s) : s.startsWith("{") ? json(s) : null;
		if (!(v instanceof Map)) throw invalid("2010", "Request has invalid or unsupported property", "The request body is not an XML or JSON object");
		return (Map<String, Object>) v;
	}

	/** The object inside {"Customer": {...}} (the XML root, or JSON's wrapped form); a bare JSON object as it is. */
	private static Map<String, Object> entity(Map<String, Object> body, String type) {
		String only = body.size() == 1 ? body.keySet().iterator().next() : "";
		return !only.equalsIgnoreCase(type) ? body : sub(body, only) != null ? sub(body, only) : new LinkedHashMap<>();
	}

	// ---- OAuth 2.0 (a sign-in that approves at once, token, revoke)

	private Reply signIn(Map<String, String> q) {
		String back = q.getOrDefault("redirect_uri", ""), code = "code-" + UUID.randomUUID();
		if (back.isEmpty() || !has(q.get("client_id")) || !"code".equals(q.get("response_type"))) {
			return text(400, "text/plain", "invalid_request: client_id, redirect_uri and response_type=code are required");
		}
		codes.add(code);
		String state = URLEncoder.encode(q.getOrDefault("state", ""), StandardCharsets.UTF_8);
		return new Reply(302, "text/plain", new byte[0], back + (back.contains("?") ? "&" : "?") + "code=" + code + "&state=" + state + "&realmId=" + realm);
	}

	private static Reply oauthError(int status, String error, String description) {
		return text(status, "application/json", toJson(map("error", error, "error_description", description)));
	}

	private Reply token(String authorization, Map<String, String> f) {
		if (!authorization.startsWith("Basic ") && !(has(f.get("client_id")) && has(f.get("client_secret")))) {
			return oauthError(401, "invalid_client", "client id and secret are required (HTTP Basic)");
		}
		String grant = f.getOrDefault("grant_type", ""), refresh;
		if (grant.equals("authorization_code") && codes.remove(f.getOrDefault("code", ""))) {
			refresh = "rt-" + UUID.randomUUID();
		} else if (grant.equals("refresh_token") && refreshTokens.contains(f.getOrDefault("refresh_token", ""))) {
			refresh = f.get("refresh_token");
		} else {
			boolean known = grant.equals("authorization_code") || grant.equals("refresh_token");
			return oauthError(400, known ? "invalid_grant" : "unsupported_grant_type", known ? "the code or refresh token is not valid" : grant);
		}
		String access = "at-" + UUID.randomUUID();
		expiry.put(access, System.currentTimeMillis() + 3600_000L);
		issuedWith.put(access, refresh);
		refreshTokens.add(refresh);
		return text(200, "application/json", toJson(map("token_type", "bearer", "access_token", access, "refresh_token", refresh,
				"expires_in", "3600", "x_refresh_token_expires_in", "8726400")));
	}

	/** Revokes a refresh token (with the access tokens issued from it) or an access token. */
	private Reply revoke(String authorization, String body) {
		if (!authorization.startsWith("Basic ")) return oauthError(401, "invalid_client", "client id and secret are required (HTTP Basic)");
		String t = body.trim().startsWith("{") ? str(parse(body).get("token")) : form(body).getOrDefault("token", "");
		if (t.isEmpty()) return oauthError(400, "invalid_request", "token is required");
		refreshTokens.remove(t);
		expiry.remove(t);
		issuedWith.entrySet().removeIf(e -> e.getValue().equals(t) && expiry.remove(e.getKey()) != null);
		return text(200, "application/json", "");
	}

	// ---- entities

	private String type(String name) {
		String t = types.get(name.toLowerCase());
		if (t == null) throw invalid("4001", "Invalid query", "QueryValidationError: " + name + " is not an entity of this API");
		return t;
	}

	private Map<String, Object> find(String type, String id) {
		return data.get(type).stream().filter(e -> str(e.get("Id")).equals(id)).findFirst().orElse(null);
	}

	private Map<String, Object> stored(String type, String id) {
		Map<String, Object> e = find(type, id);
		if (e == null) {
			throw invalid("610", "Object Not Found", "Object Not Found : Something you're trying to use has been made inactive. Check the fields with accounts, customers, items, vendors or employees.");
		}
		return e;
	}

	/** The stored entity that an update, delete or void names, after its SyncToken check. */
	private Map<String, Object> stored(String type, Map<String, Object> in) {
		if (!has(in.get("Id"))) throw missing("Id");
		Map<String, Object> old = stored(type, str(in.get("Id")));
		if (!has(in.get("SyncToken"))) throw missing("SyncToken");
		if (!str(in.get("SyncToken")).equals(str(old.get("SyncToken")))) {
			throw invalid("5010", "Stale Object Error", "Stale Object Error : You and root were working on this at the same time. root finished before you did, so your work was not saved.");
		}
		return old;
	}

	private static String now() {
		return ZonedDateTime.now(ZONE).truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
	}

	/** Seconds since 1970 of an ISO date or date-time (offset, zone name or none = UTC). */
	static long instant(String s) {
		try {
			String v = s.trim().toUpperCase().replaceFirst("^(.{10})$", "$1T00:00:00");
			String zone = v.substring(19).replaceFirst("^\\.\\d+", "").trim();
			LocalDateTime t = LocalDateTime.parse(v.substring(0, 19));
			return t.atZone(zone.isEmpty() || zone.equals("Z") ? ZoneOffset.UTC : ZoneId.of(zone, ZoneId.SHORT_IDS)).toEpochSecond();
		} catch (RuntimeException e) {
			throw invalid("2010", "Request has invalid or unsupported property", "Invalid date/time: " + s);
		}
	}

	private long changed(Map<String, Object> e) {
		return instant(str(sub(e, "MetaData").get("LastUpdatedTime")));
	}

	private static BigDecimal num(Object v) {
		try {
			return str(v).isEmpty() ? BigDecimal.ZERO : new BigDecimal(str(v));
		} catch (NumberFormatException e) {
			throw invalid("2010", "Request has invalid or unsupported property", "Not a number: " + str(v));
		}
	}

	private static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static boolean needs(String type, String field) {
		return REQUIRED.contains(" " + type + "." + field + " ");
	}

	/** Name lists (customers, items, accounts, ...): made inactive rather than deleted, and hidden from queries when inactive. */
	private static boolean nameList(String type) {
		return PEOPLE.contains(type) || needs(type, "Name");
	}

	private static Map<String, Object> stamp(Map<String, Object> e) {
		e.put("SyncToken", "" + (Integer.parseInt(str(e.get("SyncToken"))) + 1));
		sub(e, "MetaData").put("LastUpdatedTime", now());
		return e;
	}

	private Map<String, Object> create(String type, Map<String, Object> in, boolean dupDocOk) {
		Map<String, Object> e = new LinkedHashMap<>(in);
		e.keySet().removeAll(SYSTEM);
		prepare(type, e, null, dupDocOk);
		if (PAYMENTS.contains(type)) linked(e, -1);
		String now = now();
		Map<String, Object> x = map("domain", "QBO", "sparse", "false", "Id", "" + lastId.merge(type, 1, Integer::sum), "SyncToken", "0",
				"MetaData", map("CreateTime", now, "LastUpdatedTime", now));
		x.putAll(e);
		data.get(type).add(x);
		return x;
	}

	/** Full update, or with sparse="true" only the fields given. */
	private Map<String, Object> update(String type, Map<String, Object> in, boolean dupDocOk) {
		Map<String, Object> old = stored(type, in), e = new LinkedHashMap<>();
		boolean sparse = "true".equalsIgnoreCase(str(in.get("sparse")));
		old.forEach((k, v) -> {
			if (sparse || SYSTEM.contains(k)) e.put(k, v);
		});
		in.forEach((k, v) -> {
			if (!SYSTEM.contains(k)) e.put(k, v);
		});
		prepare(type, e, old, dupDocOk);
		if (PAYMENTS.contains(type)) {
			linked(old, 1);
			try {
				linked(e, -1);
			} catch (Fault f) {
				linked(old, -1);
				throw f;
			}
		}
		List<Map<String, Object>> all = data.get(type);
		all.set(all.indexOf(old), e);
		return stamp(e);
	}

	private Map<String, Object> delete(String type, Map<String, Object> in) {
		Map<String, Object> old = stored(type, in);
		if (nameList(type) && !(type.equals("Item") && "Category".equalsIgnoreCase(str(old.get("Type"))))) {
			throw unsupported(type + " cannot be deleted; make it inactive (Active=false) instead.");
		}
		if (PAYMENTS.contains(type)) linked(old, 1);
		data.get(type).remove(old);
		files.remove(str(old.get("Id")));
		gone.computeIfAbsent(type, k -> new ArrayList<>()).add(map("domain", "QBO", "status", "Deleted", "Id", old.get("Id"), "MetaData", map("LastUpdatedTime", now())));
		return map("domain", "QBO", "status", "Deleted", "Id", old.get("Id"));
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> voidTxn(String type, Map<String, Object> in) {
		if (!VOIDABLE.contains(type)) throw unsupported("Operation Void is not supported for " + type + ".");
		Map<String, Object> e = stored(type, in);
		if (PAYMENTS.contains(type)) linked(e, 1);
		for (Object l : list(e.get("Line"))) {
			if (l instanceof Map) ((Map<String, Object>) l).put("Amount", "0.00");
		}
		e.put("TotalAmt", "0.00");
		if (e.containsKey("Balance")) e.put("Balance", "0.00");
		e.put("PrivateNote", "Voided");
		return stamp(e);
	}

	private Map<String, Object> send(String type, String id, String to) {
		if (!SENDABLE.contains(type)) throw unsupported("Operation Send is not supported for " + type + ".");
		Map<String, Object> e = stored(type, id);
		String field = type.equals("PurchaseOrder") ? "POEmail" : "BillEmail";
		String address = !to.isEmpty() ? to : sub(e, field) == null ? "" : str(sub(e, field).get("Address"));
		if (address.isEmpty()) throw missing(field);
		if (!address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw invalid("2050", "Invalid Email Address format", "Invalid Email Address format : " + address);
		if (!to.isEmpty()) e.put(field, map("Address", to));
		e.put("EmailStatus", "EmailSent");
		e.put("DeliveryInfo", map("DeliveryType", "Email", "DeliveryTime", now()));
		return stamp(e);
	}

	/** Checks an entity before it is stored and fills in what QuickBooks computes; old is the stored one on update. */
	@SuppressWarnings("unchecked")
	private void prepare(String type, Map<String, Object> e, Map<String, Object> old, boolean dupDocOk) {
		if (PEOPLE.contains(type) && !has(e.get("DisplayName"))) {
			String n = (str(e.get("GivenName")) + " " + str(e.get("MiddleName")) + " " + str(e.get("FamilyName"))).trim().replaceAll(" +", " ");
			e.put("DisplayName", n.isEmpty() ? str(e.get("CompanyName")) : n);
		}
		for (String f : List.of("DisplayName", "Name", "CustomerRef", "VendorRef", "AgencyRef", "RateValue", "PayType", "TotalAmt", "Line")) {
			if (needs(type, f) && !has(e.get(f))) throw missing(f);
			for (String t : needs(type, f) && f.endsWith("Name") ? PEOPLE.contains(type) ? PEOPLE : Set.of(type) : Set.<String>of()) {
				for (Map<String, Object> o : data.getOrDefault(t, List.of())) {
					if (o != old && str(o.get(f)).equalsIgnoreCase(str(e.get(f)))) {
						throw invalid("6240", "Duplicate Name Exists Error", "The name supplied already exists. : Another " + t + " is already using the name " + str(e.get(f)) + ".");
					}
				}
			}
		}
		if (nameList(type) && !e.containsKey("Active")) e.put("Active", "true");
		references(type, e);
		// lines: detail type, Amount = Qty * UnitPrice, line Ids; then TotalAmt and Balance
		boolean detailed = false;
		BigDecimal total = BigDecimal.ZERO;
		int lineId = 0;
		if (e.containsKey("Line")) e.put("Line", list(e.get("Line")));
		for (Object o : list(e.get("Line"))) {
			String id = o instanceof Map ? str(((Map<?, ?>) o).get("Id")) : "";
			lineId = id.matches("\\d{1,9}") ? Math.max(lineId, Integer.parseInt(id)) : lineId;
		}
		for (Object o : list(e.get("Line"))) {
			if (!(o instanceof Map)) throw invalid("2010", "Request has invalid or unsupported property", "Line");
			Map<String, Object> l = (Map<String, Object>) o;
			String dt = str(l.get("DetailType"));
			for (String k : l.keySet()) dt = dt.isEmpty() && k.endsWith("LineDetail") ? k : dt;
			if (dt.isEmpty()) continue;
			l.put("DetailType", dt);
			detailed = true;
			Map<String, Object> d = sub(l, dt);
			if (!has(l.get("Amount")) && d != null && has(d.get("Qty")) && has(d.get("UnitPrice"))) l.put("Amount", money(num(d.get("Qty")).multiply(num(d.get("UnitPrice")))));
			if (dt.equals("SubTotalLineDetail") || dt.equals("DescriptionOnly")) continue;
			if (!has(l.get("Amount"))) throw missing("Line.Amount");
			if (!has(l.get("Id"))) l.put("Id", "" + ++lineId);
			total = dt.equals("DiscountLineDetail") ? total.subtract(num(l.get("Amount"))) : total.add(num(l.get("Amount")));
		}
		if (detailed) e.put("TotalAmt", money(total));
		if (detailed && (type.equals("Invoice") || type.equals("Bill"))) {
			e.put("Balance", money(total.subtract(old == null ? BigDecimal.ZERO : num(old.get("TotalAmt")).subtract(num(old.get("Balance"))))));
		}
		if ((detailed || PAYMENTS.contains(type)) && !has(e.get("TxnDate"))) e.put("TxnDate", LocalDate.now(ZONE).toString());
		// document numbers: the next one when none is given, unique unless include=allowduplicatedocnum
		if (NUMBERED.contains(type) && !has(e.get("DocNumber"))) {
			e.put("DocNumber", "" + (1 + data.get(type).stream().map(o -> str(o.get("DocNumber"))).filter(n -> n.matches("\\d{1,9}")).mapToInt(Integer::parseInt).reduce(1000, Math::max)));
		}
		String doc = str(e.get("DocNumber"));
		for (Map<String, Object> o : data.get(type)) {
			if (!doc.isEmpty() && !dupDocOk && o != old && doc.equals(str(o.get("DocNumber")))) {
				throw invalid("6140", "Duplicate Document Number Error", "Duplicate Document Number Error : You must specify a different number. This number has already been used. DocNumber="
						+ doc + " is assigned to TxnType=" + type + " with TxnId=" + o.get("Id"));
			}
		}
	}

	/** Checks each reference (XxxRef) and gives it the name of the entity it points to. */
	@SuppressWarnings("unchecked")
	private void references(String type, Object v) {
		for (Object o : v instanceof List ? (List<Object>) v : List.of()) references(type, o);
		for (Map.Entry<String, Object> en : v instanceof Map ? ((Map<String, Object>) v).entrySet() : Set.<Map.Entry<String, Object>>of()) {
			String k = en.getKey();
			if (!k.endsWith("Ref") || en.getValue() instanceof List) {
				references(type, en.getValue());
				continue;
			}
			Map<String, Object> ref = en.getValue() instanceof Map ? (Map<String, Object>) en.getValue() : map("value", str(en.getValue()));
			en.setValue(ref);
			String id = str(ref.get("value")), stem = k.substring(0, k.length() - 3), target = k.equals("ParentRef") ? type : null;
			if (k.equals("EntityRef")) target = types.get(str(ref.get("type")).toLowerCase());
			for (String t : k.equals("ParentRef") || k.equals("EntityRef") ? Set.<String>of() : data.keySet()) {
				target = (stem.endsWith(t) || t.endsWith(stem)) && (target == null || t.length() > target.length()) ? t : target;
			}
			if (target == null || !id.matches("\\d+")) continue;
			Map<String, Object> to = find(target, id);
			if (to == null) throw invalid("2500", "Invalid Reference Id", "Invalid Reference Id : " + k + " " + id + " does not exist");
			if (!k.equals("EntityRef")) ref.put("name", has(to.get("DisplayName")) ? str(to.get("DisplayName")) : str(to.get("Name")));
		}
	}

	/** Applies (sign -1) or takes back (+1) a payment's line amounts on the Balance of the invoices or bills it is linked to. */
	@SuppressWarnings("unchecked")
	private void linked(Map<String, Object> payment, int sign) {
		List<Object[]> todo = new ArrayList<>();
		for (Object o : list(payment.get("Line"))) {
			for (Object t : o instanceof Map ? list(((Map<String, Object>) o).get("LinkedTxn")) : List.of()) {
				String tt = t instanceof Map ? types.get(str(((Map<String, Object>) t).get("TxnType")).toLowerCase()) : null;
				Map<String, Object> to = tt == null ? null : find(tt, str(((Map<String, Object>) t).get("TxnId")));
				if (to == null) throw invalid("2500", "Invalid Reference Id", "Invalid Reference Id : LinkedTxn " + t + " does not exist");
				if (to.containsKey("Balance")) todo.add(new Object[] {to, num(((Map<String, Object>) o).get("Amount")).multiply(BigDecimal.valueOf(sign))});
			}
		}
		for (Object[] t : todo) {
			Map<String, Object> to = (Map<String, Object>) t[0];
			to.put("Balance", money(num(to.get("Balance")).add((BigDecimal) t[1])));
			stamp(to);
		}
	}

	// ---- query, batch, cdc

	/** The queries run, in order (also printed). */
	public final List<String> queries = java.util.Collections.synchronizedList(new ArrayList<>());

	private Reply query(String sql, boolean json) {
		queries.add(sql);
		System.out.println("query: " + sql);
		QboQuery q = QboQuery.parse(sql);
		String type = type(q.entity);
		List<Map<String, Object>> rows = q.select(data.get(type));
		if (nameList(type) && !q.filters("Active")) rows.removeIf(e -> !"true".equalsIgnoreCase(str(e.get("Active"))));
		Map<String, Object> r = new LinkedHashMap<>();
		if (q.count) r.put("totalCount", "" + rows.size());
		List<Object> page = new ArrayList<>();
		for (int i = q.start - 1; !q.count && i < rows.size() && page.size() < q.max; i++) page.add(q.project(rows.get(i)));
		if (!page.isEmpty()) r.putAll(map(type, page, "startPosition", "" + q.start, "maxResults", "" + page.size()));
		return ok(json, "IntuitResponse", map("QueryResponse", r));
	}

	@SuppressWarnings("unchecked")
	private Reply batch(Map<String, Object> body, Map<String, String> q, boolean json) {
		List<Object> items = list(body.get("BatchItemRequest")), out = new ArrayList<>();
		if (items.isEmpty() || items.size() > 30) throw invalid("2010", "Request has invalid or unsupported property", "A batch holds 1 to 30 BatchItemRequest, not " + items.size());
		boolean dup = q.getOrDefault("include", "").toLowerCase().contains("allowduplicatedocnum");
		for (Object o : items) {
			Map<String, Object> it = o instanceof Map ? (Map<String, Object>) o : map(), res = map("bId", str(it.get("bId")));
			try {
				String key = it.keySet().stream().filter(k -> Character.isUpperCase(k.charAt(0))).findFirst().orElseThrow(() -> missing("entity"));
				String type = type(key), op = str(it.get("operation")).toLowerCase();
				Map<String, Object> e = sub(it, key) != null ? sub(it, key) : map();
				if (!List.of("create", "update", "delete").contains(op)) throw invalid("2010", "Request has invalid or unsupported property", "operation=" + op);
				res.put(type, op.equals("create") ? create(type, e, dup) : op.equals("update") ? update(type, e, dup) : delete(type, e));
			} catch (Fault f) {
				res.putAll(f.body());
			}
			out.add(res);
		}
		return ok(json, "IntuitResponse", map("BatchItemResponse", out));
	}

	private Reply cdc(Map<String, String> q, boolean json) {
		if (!has(q.get("entities"))) throw missing("entities");
		if (!has(q.get("changedSince"))) throw missing("changedSince");
		long since = instant(q.get("changedSince").replace(' ', '+'));
		List<Object> out = new ArrayList<>();
		for (String name : q.get("entities").split(",")) {
			String type = type(name.trim());
			List<Map<String, Object>> changes = new ArrayList<>(data.get(type));
			changes.addAll(gone.getOrDefault(type, List.of()));
			changes.removeIf(e -> changed(e) < since);
			changes.sort(Comparator.comparingLong(this::changed));
			List<Object> page = new ArrayList<>(changes.subList(0, Math.min(1000, changes.size())));
			out.add(page.isEmpty() ? map() : map(type, page, "startPosition", "1", "maxResults", "" + page.size()));
		}
		return ok(json, "IntuitResponse", map("CDCResponse", List.of(map("QueryResponse", out))));
	}

	// ---- TaxService, attachments, PDF

	/** TaxService: a tax code with new (TaxRateName, RateValue, TaxAgencyId) or existing (TaxRateId) rates. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> taxService(Map<String, Object> in) {
		String name = str(in.get("TaxCode"));
		List<Object> details = list(in.get("TaxRateDetails")), sales = new ArrayList<>(), purchase = new ArrayList<>(), out = new ArrayList<>();
		if (name.isEmpty()) throw missing("TaxCode");
		if (details.isEmpty()) throw missing("TaxRateDetails");
		if (data.get("TaxCode").stream().anyMatch(o -> str(o.get("Name")).equalsIgnoreCase(name))) {
			throw invalid("6240", "Duplicate Name Exists Error", "The name supplied already exists. : TaxCode " + name);
		}
		for (Object o : details) {
			Map<String, Object> d = new LinkedHashMap<>(o instanceof Map ? (Map<String, Object>) o : map());
			String rate = str(d.get("TaxRateId"));
			if (rate.isEmpty()) {
				rate = str(create("TaxRate", map("Name", d.get("TaxRateName"), "RateValue", d.get("RateValue"), "AgencyRef", str(d.get("TaxAgencyId"))), false).get("Id"));
			}
			d.put("TaxRateId", str(stored("TaxRate", rate).get("Id")));
			out.add(d);
			(str(d.get("TaxApplicableOn")).equalsIgnoreCase("Purchase") ? purchase : sales).add(map("TaxRateRef", map("value", rate), "TaxTypeApplicable", "TaxOnAmount", "TaxOrder", "0"));
		}
		Map<String, Object> code = create("TaxCode", map("Name", name, "Description", name, "Taxable", "true", "TaxGroup", "true",
				"SalesTaxRateList", map("TaxRateDetail", sales), "PurchaseTaxRateList", map("TaxRateDetail", purchase)), false);
		return map("TaxCode", name, "TaxCodeId", code.get("Id"), "TaxRateDetails", out);
	}

	/** multipart/form-data: file_content_N (the bytes, with their Content-Type) and file_metadata_N (an Attachable). */
	@SuppressWarnings("unchecked")
	private Reply upload(byte[] raw, String contentType, String host, boolean json) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (!b.find()) throw invalid("2010", "Request has invalid or unsupported property", "multipart/form-data with a boundary is required");
		Map<String, Object[]> parts = new HashMap<>();
		for (String part : new String(raw, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
			String head = part.substring(0, Math.max(0, part.indexOf("\r\n\r\n")));
			Matcher name = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(head), type = Pattern.compile("(?im)^content-type:\\s*(.+?)\\s*$").matcher(head);
			Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
			if (!name.find()) continue;
			String content = part.substring(head.length() + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			parts.put(name.group(1), new Object[] {type.find() ? type.group(1) : "application/octet-stream", content.getBytes(StandardCharsets.ISO_8859_1), file.find() ? file.group(1) : null});
		}
		List<Object> out = new ArrayList<>();
		for (int i = 0; parts.containsKey("file_content_" + i) || parts.containsKey("file_metadata_" + i); i++) {
			Object[] content = parts.get("file_content_" + i), meta = parts.get("file_metadata_" + i);
			try {
				Map<String, Object> e = meta == null ? map() : entity(parse(new String((byte[]) meta[1], StandardCharsets.UTF_8)), "Attachable");
				if (content != null) {
					e.putIfAbsent("FileName", content[2]);
					e.putIfAbsent("ContentType", content[0]);
					e.put("Size", "" + ((byte[]) content[1]).length);
					if (!has(e.get("FileName"))) throw missing("FileName");
				}
				for (Object r : list(e.get("AttachableRef"))) {
					if (r instanceof Map) ((Map<String, Object>) r).putIfAbsent("IncludeOnSend", "false");
				}
				e = create("Attachable", e, true);
				if (content != null) {
					String key = UUID.randomUUID().toString(), id = str(e.get("Id"));
					files.put(id, new Blob((byte[]) content[1], str(e.get("ContentType")), key));
					e.put("FileAccessUri", "/v3/company/" + realm + "/download/" + id);
					e.put("TempDownloadUri", "http://" + host + "/download/" + id + "?key=" + key);
				}
				out.add(map("Attachable", e));
			} catch (Fault f) {
				out.add(f.body());
			}
		}
		if (out.isEmpty()) throw missing("file_content_0");
		return ok(json, "IntuitResponse", map("AttachableResponse", out));
	}

	/** A field as text for the PDF: a reference by its name, an object as "Field: value, ...". */
	private static String flat(Object v) {
		if (v instanceof Map && ((Map<?, ?>) v).containsKey("value")) return has(((Map<?, ?>) v).get("name")) ? str(((Map<?, ?>) v).get("name")) : str(v);
		if (!(v instanceof Map)) return str(v);
		StringJoiner j = new StringJoiner(", ");
		((Map<?, ?>) v).forEach((k, x) -> {
			if (!flat(x).isEmpty() && Character.isUpperCase(((String) k).charAt(0)) && !k.equals("MetaData")) j.add(k + ": " + flat(x));
		});
		return j.toString();
	}

	/** A one-page PDF (Helvetica, text only) listing the transaction's fields and lines. */
	private static byte[] pdf(String type, Map<String, Object> e) {
		if (!e.containsKey("Line")) throw unsupported("There is no PDF form of " + type + ".");
		List<String> text = new ArrayList<>(List.of(type + " " + str(e.get("DocNumber")), ""));
		e.forEach((k, v) -> {
			if (!List.of("Line", "MetaData", "SyncToken").contains(k) && Character.isUpperCase(k.charAt(0)) && !flat(v).isEmpty()) text.add(k + ": " + flat(v));
		});
		text.add("");
		for (Object l : list(e.get("Line"))) text.add("Line " + flat(l));
		StringBuilder c = new StringBuilder("BT /F1 10 Tf 40 800 Td 13 TL\n");
		int n = 0;
		for (String s : text) {
			for (int i = 0; (i == 0 || i < s.length()) && n++ < 60; i += 100) {
				c.append('(').append(s.substring(i, Math.min(s.length(), i + 100)).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
			}
		}
		String[] obj = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
			"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
			"<< /Length " + (c.length() + 2) + " >>\nstream\n" + c + "ET\nendstream"};
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 " + (obj.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < obj.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(obj[i]).append("\nendobj\n");
		}
		int at = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size ").append(obj.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(at).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
