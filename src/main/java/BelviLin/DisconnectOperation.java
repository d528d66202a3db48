package BelviLin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** qbippDisconnect: revokes the refresh token (or the access token) at Intuit's revoke URL; output status=Success. */
public class DisconnectOperation implements BatchAware {
	@Override
	public void execute(RequestContext context) throws ReportException2 {
		String token = StringUtils.defaultIfEmpty(context.getParameter("refresh_token"), context.getParameter("token"));
		String base = context.getParameter("CustomBaseURL");
		JsonBuilder body = new JsonBuilder();
		body.set("JSON/token", StringUtils.requireValue(token, "OAuthAccessToken or OAuthRefreshToken must be specified."), ValueTypes.STRING);
		XmlRequestBuilder.ResponseCollector collector = new XmlRequestBuilder.ResponseCollector(context, context.getInputRow());
		collector.transport.setUrl(StringUtils.isEmpty(base) ? "https://developer.api.intuit.com/v2/oauth2/tokens/revoke" : base + "/v2/oauth2/tokens/revoke");
		String client = context.getParameter("client_id") + ":" + context.getParameter("client_secret");
		collector.transport.setAuthorization("Basic " + Base64.getEncoder().encodeToString(client.getBytes(StandardCharsets.UTF_8)));
		collector.transport.setAccept("application/json");
		collector.transport.setContentType("application/json");
		collector.connection.setPostData(body.toString());
		try {
			collector.connection.post();
		} catch (ReportException2 e) {
			throw ErrorFactory.create(262147, ErrorCategory.OAUTH, "{0}: {1}", e.getMessage(), collector.getText());
		} finally {
			collector.connection.close();
		}
		context.setOutput("status", "Success");
		context.commit();
	}
}
