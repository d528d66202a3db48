/*
 * Prepares a request before it runs. execute records the context and builds the parameter row,
 * applying defaults before the context properties. It then applies OAuth setup from the connection
 * attribute, ensures a scope, clears buffered rows and marks client_secret as sensitive. When no
 * CustomBaseURL is set, it configures the endpoint looked up by operation name, which requires the
 * context to be a ReportExecutor.
 */
package BelviLin;

public class ConnectionInitializer extends DateValues implements BatchAware {
    @Override
    public String getPrefix(){
        return "";
    }
    @Override
    public void execute(RequestContext context) throws ReportException2 {
        serviceContext = context;

        String operation = context.getProperty("operationname");
        requestData = serviceContext.getParameters();
        StringHelper.applyDefaults(requestData, ColumnConstants.KEYS, ColumnConstants.VALUES);
        StringHelper.copyProperties(context.getProperties(), requestData, false);
        OAuthConfigurator.configure(requestData, (ApiConnection)context.getAttribute("connection"));
        if(StringHelper.isNullOrEmpty(requestData.get("scope"))){
            requestData.set("scope","com.intuit.quickbooks.accounting");
        }
        rows.clear();

        applySensitiveParams();

        if (StringHelper.isNullOrEmpty(requestData.get("CustomBaseURL")))
            ((ReportExecutor) context).configureEndpoint(lock.get(operation), requestData);
    }

    /**
     * Appends client_secret to any existing list, so an empty list gives client_secret and a,b
     * gives a,b,client_secret.
     */
    private void applySensitiveParams() throws ReportException2 {
        String sensitiveParams = StringHelper.ifEmpty(requestData.get("sensitiveurlparams"), "");
        if(sensitiveParams.length() > 0) sensitiveParams += ",";
        sensitiveParams+="client_secret";
        requestData.set("encodingsensitivepostdata","true");
        requestData.set("sensitiveurlparams", sensitiveParams);
    }
}
