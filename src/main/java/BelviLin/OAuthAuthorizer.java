/*
 * Runs an OAuth authorization and publishes the resulting tokens and company id as outputs. Client
 * ID and secret are required up front, and authmode, default Web, selects between two
 * authorization flows. When authorization fails, a recognizable error body from the server turns
 * the failure into an HTTP error carrying that body.
 */
package BelviLin;

import java.util.ArrayList;

public class OAuthAuthorizer implements BatchAware
{	
	@Override
	public String getName()
	{
		return null;
	}

	@Override
	public void execute(RequestContext context) throws ReportException2
	{
		if (StringUtils.isDebugEnabled())
		{
			StringUtils.logParameters(context, (String[])null);
		}
		
		if (StringUtils.isNullOrEmpty(context.getParameter("client_id")) || StringUtils.isNullOrEmpty(context.getParameter("client_secret")))
		{
			throw ErrorFactory.create(196611, ErrorCategory.OAUTH, "OAuth Client ID and OAuth Client Secret must be specified.");
		}

		OAuthSettings settings = new OAuthSettings(context);
		// The mode is compared upper-cased, so app, App and APP all pick the first flow; any other
		// value uses the second.
		String authMode = StringUtils.valueOrDefault(context.getParameter("authmode"), "Web").toUpperCase();
		settings.setSuccessMessage("QuickBooks Authorization Successful!");
		settings.setFailureMessage("QuickBooks Authorization Failed!");

		try
		{
			if (authMode.equals("APP"))
			{
				OAuthHelper.authorize(settings, context, true, 1);
			}
			else
			{
				OAuthHelper.authorize(settings, context, true, 0);
			}
		}
		catch (ReportException2 e)
		{
			// The body is inspected only when both body and content type are present; otherwise,
			// or when inspection finds nothing, the original exception is rethrown.
			String responseBody = settings.getErrorBody();
			String contentType = settings.getErrorContentType();
			if (!StringUtils.isNullOrEmpty(responseBody) && !StringUtils.isNullOrEmpty(contentType))
			{
				checkOAuthError(context, responseBody, contentType);
			}

			throw e;
		}

		// Outputs are set only after authorization succeeds, and they are committed together at
		// the end.
		context.setOutput("expiresin", StringUtils.valueOf(settings.getExpiresIn()));
		context.setOutput("oauthaccesstoken", settings.getAccessToken());
		context.setOutput("oauthrefreshtoken", settings.getRefreshToken());
		if (settings.getResponseParameters().containsKey("realmId"))
		{
			String realmId = (String)settings.getResponseParameters().get("realmId");
			// realmId is decoded only when the callback URL equals this fixed value, and is output
			// as received otherwise; without a realmId, a given companyid parameter is echoed.
			if ("https://oauth.vendor.example/oauth/".equals(settings.getCallbackUrl()))
			{
				realmId = StringUtils.decode(realmId);
			}

			context.setOutput("companyid", realmId);
		}
		else if (!StringUtils.isNullOrEmpty(context.getParameter("companyid")))
		{
			context.setOutput("companyid", context.getParameter("companyid"));
		}

		context.commit();
	}

	private static void checkOAuthError(RequestContext context, String responseBody, String contentType) throws ReportException2
	{
		boolean parsed = true;
		ArrayList rows = null;
		// JSON bodies are parsed and checked for an error field, plain text always becomes an HTTP
		// error, and other content types are ignored.
		if (contentType.contains("application/json"))
		{
			JsonResultParser parser = new JsonResultParser(context);
			parser.parse(responseBody, "/json");
			rows = parser.getRows();
		}
		else if (contentType.contains("text/plain"))
		{
			throw ErrorFactory.create(262147, ErrorCategory.HTTP, responseBody);
		}
		else
		{
			parsed = false;
		}

		if (parsed && rows != null && rows.size() > 0)
		{
			ResultRow row = (ResultRow)rows.get(0);
			String error = "";
			if (row.get("error") != null)
			{
				error = error + row.get("error");
				if (row.get("error_description") != null)
				{
					error = error + " => " + row.get("error_description");
				}
			}

			// The composed text only decides whether to throw, and the exception carries the raw
			// body; error_description alone, without error, does not trigger it.
			if (!"".equals(error))
			{
				throw ErrorFactory.create(262147, ErrorCategory.HTTP, responseBody);
			}
		}
	}
}
