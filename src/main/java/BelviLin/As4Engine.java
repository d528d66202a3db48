package BelviLin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.UUID;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * As4MessageWrapper's engine: an AS4 (ebMS3) sender over the JDK HttpClient. "Send" posts the Data setting as one
 * SwA payload of an eb:UserMessage (SOAP 1.2) to Url and reads the eb:Receipt or eb:Error signal; no WS-Security.
 */
public class As4Engine extends ComponentCore {
	static final String EB = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/";
	static final String SOAP = "http://www.w3.org/2003/05/soap-envelope";

	public As4Engine(Object events, Object owner) {
		super(events, owner);
	}

	public void setActive(boolean active) { set("Active", active); }
	public void setAgreementRef(String ref) { set("AgreementRef", ref); }
	public void setConversationId(String id) { set("ConversationId", id); }
	public void setFromId(String id) { set("FromId", id); }
	public void setEncryptionAlgorithm(String algorithm) { set("EncryptionAlgorithm", algorithm); }
	public void setToId(String id) { set("ToId", id); }
	public void setMessageId(String id) { set("MessageId", id); }
	public void setRefToMessageId(String id) { set("RefToMessageId", id); }
	public void setMessageType(int type) { set("MessageType", type); }
	public void setReceiptType(int type) { set("ReceiptType", type); }
	public void setFromRole(String role) { set("FromRole", role); }
	public void setToRole(String role) { set("ToRole", role); }
	public void setService(String service) { set("Service", service); }
	public void setAction(String action) { set("Action", action); }
	public void setServiceType(String type) { set("ServiceType", type); }
	public void setSignatureHashAlgorithm(String algorithm) { set("SignatureHashAlgorithm", algorithm); }

	/** "Send" sends the Data setting and returns the receipt's message id; otherwise as config. */
	public String decrypt(String setting) {
		if (setting.trim().equalsIgnoreCase("Send")) {
			return send(getString("Data").getBytes(StandardCharsets.UTF_8));
		}
		return config(setting);
	}

	private String send(byte[] payload) {
		As4Callback ev = events instanceof As4Callback ? (As4Callback) events : null;
		if (!getString("SigningCertificate").isEmpty() || !getString("RecipientCertificate").isEmpty()) {
			throw new EngineException(2007, "WS-Security signing and encryption are not supported");
		}
		if (getString("Url").isEmpty()) {
			throw new EngineException(2003, "Url is not set");
		}
		if (payload.length == 0) {
			throw new EngineException(2004, "No data to send");
		}
		String id = getString("MessageId").isEmpty() ? UUID.randomUUID() + "@" + getString("FromId") : getString("MessageId");
		set("MessageId", id);
		String cid = "payload-" + UUID.randomUUID() + "@as4";
		String boundary = "MIMEBoundary_" + UUID.randomUUID();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String head = "--" + boundary + "\r\nContent-Type: application/soap+xml; charset=UTF-8\r\nContent-ID: <soap@as4>\r\n\r\n"
				+ envelope(id, cid) + "\r\n--" + boundary + "\r\nContent-Type: " + contentType()
				+ "\r\nContent-Transfer-Encoding: binary\r\nContent-ID: <" + cid + ">\r\n\r\n";
		body.writeBytes(head.getBytes(StandardCharsets.UTF_8));
		body.writeBytes(payload);
		body.writeBytes(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpRequest request = HttpRequest.newBuilder(URI.create(getString("Url")))
				.header("Content-Type", "multipart/related; boundary=\"" + boundary
						+ "\"; type=\"application/soap+xml\"; start=\"<soap@as4>\"")
				.header("MIME-Version", "1.0")
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build();
		HttpResponse<byte[]> response;
		try {
			response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofByteArray());
		} catch (IOException e) {
			throw new EngineException(e, 2005, "POST failed: " + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new EngineException(e, 2005, "Interrupted");
		}
		Element signal = signal(response.body());
		if (signal == null) {
			String text = "HTTP " + response.statusCode() + ": no ebMS signal in the reply";
			if (ev != null) {
				ev.fireError(response.statusCode(), text);
			}
			throw new EngineException(response.statusCode(), text);
		}
		Element error = first(signal, "Error");
		if (error != null) {
			String code = error.getAttribute("errorCode");
			String text = code + " " + error.getAttribute("shortDescription") + ": " + error.getTextContent().trim();
			int type = code.startsWith("EBMS:") ? Integer.parseInt(code.substring(5)) : 0;
			if (ev != null) {
				ev.fireError(type, text);
			}
			throw new EngineException(type, text);
		}
		if (first(signal, "Receipt") == null || !id.equals(text(signal, "RefToMessageId"))) {
			throw new EngineException(2006, "The reply is not a receipt for " + id);
		}
		String receiptId = text(signal, "MessageId");
		set("ReceiptMessageId", receiptId);
		if (ev != null) {
			ev.firePayloadData(id, "Receipt", String.valueOf(payload.length), response.body());
		}
		return receiptId;
	}

	private String contentType() {
		return getString("ContentType").isEmpty() ? "application/octet-stream" : getString("ContentType");
	}

	private String envelope(String id, String cid) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><S12:Envelope xmlns:S12=\"" + SOAP
				+ "\" xmlns:eb=\"" + EB + "\"><S12:Header><eb:Messaging S12:mustUnderstand=\"true\"><eb:UserMessage>"
				+ "<eb:MessageInfo><eb:Timestamp>" + Instant.now() + "</eb:Timestamp><eb:MessageId>" + StringUtils.xmlEscape(id) + "</eb:MessageId>");
		if (!getString("RefToMessageId").isEmpty()) {
			sb.append("<eb:RefToMessageId>").append(StringUtils.xmlEscape(getString("RefToMessageId"))).append("</eb:RefToMessageId>");
		}
		sb.append("</eb:MessageInfo><eb:PartyInfo>").append(party("From")).append(party("To"))
				.append("</eb:PartyInfo><eb:CollaborationInfo>");
		if (!getString("AgreementRef").isEmpty()) {
			sb.append("<eb:AgreementRef>").append(StringUtils.xmlEscape(getString("AgreementRef"))).append("</eb:AgreementRef>");
		}
		String serviceType = getString("ServiceType").isEmpty() ? "" : " type=\"" + StringUtils.xmlEscape(getString("ServiceType")) + "\"";
		String conversation = getString("ConversationId").isEmpty() ? "1" : getString("ConversationId");
		sb.append("<eb:Service").append(serviceType).append('>').append(StringUtils.xmlEscape(getString("Service"))).append("</eb:Service><eb:Action>")
				.append(StringUtils.xmlEscape(getString("Action"))).append("</eb:Action><eb:ConversationId>").append(StringUtils.xmlEscape(conversation))
				.append("</eb:ConversationId></eb:CollaborationInfo><eb:PayloadInfo><eb:PartInfo href=\"cid:").append(StringUtils.xmlEscape(cid))
				.append("\"><eb:PartProperties><eb:Property name=\"MimeType\">").append(StringUtils.xmlEscape(contentType()))
				.append("</eb:Property></eb:PartProperties></eb:PartInfo></eb:PayloadInfo></eb:UserMessage></eb:Messaging>")
				.append("</S12:Header><S12:Body/></S12:Envelope>");
		return sb.toString();
	}

	private String party(String side) {
		String role = getString(side + "Role").isEmpty() ? "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/"
				+ (side.equals("From") ? "initiator" : "responder") : getString(side + "Role");
		return "<eb:" + side + "><eb:PartyId>" + StringUtils.xmlEscape(getString(side + "Id")) + "</eb:PartyId><eb:Role>" + StringUtils.xmlEscape(role)
				+ "</eb:Role></eb:" + side + ">";
	}

	private static Element signal(byte[] body) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
			return (Element) doc.getElementsByTagNameNS(EB, "SignalMessage").item(0);
		} catch (Exception e) {
			return null;
		}
	}

	private static Element first(Element parent, String name) {
		return (Element) parent.getElementsByTagNameNS(EB, name).item(0);
	}

	private static String text(Element parent, String name) {
		Element e = first(parent, name);
		return e == null ? "" : e.getTextContent().trim();
	}
}
