package BelviLin;

/** qbippGetUserAuthorizationURL: the URL where the user signs in and grants access; output URL. */
public class AuthorizationUrlOperation implements BatchAware {
	@Override
	public void execute(RequestContext context) throws ReportException2 {
		OAuthSettings settings = new OAuthSettings(context);
		String scope = StringUtils.defaultIfEmpty(settings.authorizationParams.get("scope"), "com.intuit.quickbooks.accounting");
		context.setOutput("URL", settings.authorizationUrl + "?client_id=" + StringUtils.urlEncode(StringUtils.requireValue(settings.clientId, "OAuth Client ID must be specified."))
				+ "&response_type=code&scope=" + StringUtils.urlEncode(scope) + "&redirect_uri=" + StringUtils.urlEncode(settings.getCallbackUrl())
				+ "&state=" + StringUtils.urlEncode(settings.authorizationParams.get("state")));
		context.commit();
	}
}
