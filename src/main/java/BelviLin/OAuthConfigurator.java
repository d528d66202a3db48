/*
 * Builds the OAuth property row for a connection. configure first runs AttributeFormatter.apply
 * and ConnectionHelper.populate, then puts keys derived from connection properties, with defaults
 * where a property is empty. It calls getCompanyId midway, so an id mismatch aborts it after the
 * earlier keys were already put.
 */
package BelviLin;

/**
 * Configures the connection properties for OAuth.
 */
public class OAuthConfigurator {

    private static final String CALLBACK_URL = "https://oauth.callback-relay.example/oauth/";

    public static void configure(ResultRow props, ApiConnection connection) throws ReportException2{

        AttributeFormatter.apply(props, connection);

        // determine sandbox, if applicable
        boolean useSandbox = connection.getBooleanProperty("UseSandbox", false);
        // A non-empty CustomBaseURL forces the sandbox off even when UseSandbox is true, and it
        // also changes auth_url further down.
        if (!StringUtils.isEmpty(connection.getProperty("CustomBaseURL"))) {
            props.put("CustomBaseURL", connection.getProperty("CustomBaseURL"));
            useSandbox = false;
        }
        props.put("UseCDataCallback", "true");
        ConnectionHelper.populate(connection, props);

        if (connection.getBooleanProperty("preferpersistedtokens", false) &&
            !StringUtils.isEmpty(connection.getProperty("_persist_oauthaccesstoken"))) {
                props.put("token", connection.getProperty("_persist_oauthaccesstoken"));
        }

        // callback_url is dereferenced directly, so props must already hold it here; state is
        // derived only for callbacks under the relay prefix and only when state is unset.
        if ((props.get("callback_url").startsWith(CALLBACK_URL)) &&
            (StringUtils.isEmpty(props.get("state")))) {
            String callbackUrl = props.get("callback_url");

            if (!callbackUrl.contains("?state=")) {
                props.put("state", StringUtils.encodeUrl("http://localhost:33333"));
            }
            else {
                // Example: the prefix followed by "?state=abc" yields state "abc" and resets
                // callback_url to the bare prefix; without "?state=" a URL-encoded local loopback
                // address becomes the state instead.
                props.put("state", callbackUrl.substring(callbackUrl.indexOf("?state=") + "?state=".length()));
                props.put("callback_url", CALLBACK_URL);
            }
        }

        if (!StringUtils.isEmpty(connection.getProperty("scope"))) {
            props.put("scope", connection.getProperty("scope"));
        }

        // The trimmed id is stored under both companyid and realmid, and only when it is
        // non-empty.
        String companyid = getCompanyId(connection).trim();
        if (!StringUtils.isEmpty(companyid)) {
            props.put("companyid", companyid);
            props.put("realmid", companyid);
        }

        // Defaults to 500 when PageSize is empty.
        String chuncksize = "500";

        if (!StringUtils.isEmpty(connection.getProperty("PageSize"))) {
            chuncksize = connection.getProperty("PageSize");
        }
        props.put("chunksize", chuncksize);

        if (!StringUtils.isEmpty(connection.getProperty("HideLineTotals"))) {
            props.put("hidelinetotals", connection.getProperty("HideLineTotals"));
        }

        if(useSandbox)
            props.put("usesandbox", "true");
        else
            props.put("usesandbox", "false");

        props.put("auth_url", StringUtils.isEmpty(connection.getProperty("CustomBaseURL")) ? "https://appcenter.intuit.com/connect/oauth2" : connection.getProperty("CustomBaseURL") + "/connect/oauth2");

        // These four keys take the connection value when non-empty, else "75" for MinorVersion and
        // "false" for the other three.
        props.put("MinorVersion", StringUtils.defaultIfEmpty(connection.getProperty("MinorVersion"), "75"));

        props.put("authscheme", "NONE");

        props.put("IncludeCustomFields", StringUtils.defaultIfEmpty(connection.getProperty("IncludeCustomFields"), "false"));

        props.put("throwmoredataerror", StringUtils.defaultIfEmpty(connection.getProperty("ThrowMoreDataError"), "false"));

        props.put("allowduplicatedocnumber", StringUtils.defaultIfEmpty(connection.getProperty("allowduplicatedocnumber"), "false"));
    }

    /**
     * An entered CompanyID wins and the persisted id is only a fallback; example: persisted "123"
     * alone returns "123", but with "456" entered the call throws.
     */
    public static String getCompanyId(ApiConnection connection) throws ReportException2{

        String companyid = "";

        String storedcompanyid = connection.getProperty("_persist_companyid");
        String enteredcompanyid = connection.getProperty("CompanyID");

        // Raised only when both ids are present and differ; one empty id never conflicts.
        if ((!StringUtils.isEmpty(storedcompanyid)) && (!StringUtils.isEmpty(enteredcompanyid)) && (!enteredcompanyid.equals(storedcompanyid))) {
            throw ErrorFactory.create(327683, ErrorCategory.DATA_SOURCE, "The stored OAuth Access Token matches company id {0}, but company id {1} was entered in the connection string.", storedcompanyid, enteredcompanyid);
        }

        if (!StringUtils.isEmpty(enteredcompanyid)) {
            companyid = enteredcompanyid;
        }
        else if (!StringUtils.isEmpty(storedcompanyid)) {
            companyid = storedcompanyid;
        }

        return companyid;
    }
}
