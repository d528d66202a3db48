/*
 * Posts one entity, or a prepared batch, as XML to the QuickBooks Online v3 REST API and parses
 * the reply into rows. execute first hands off to a RecordCountHandler unless FROMRECORDCOUNTER is
 * set. Otherwise it copies the input parameters into a row, sends it through buildEntityRequest,
 * and passes the reply to a QboResponseParser. buildRequest with buildOnly true returns only the
 * XML body, without authorizing or sending.
 */
package BelviLin;

import java.util.Hashtable;

public class EntityPostRequest extends XmlRequestBuilder implements BatchAware {
    private boolean isBatch;

    public EntityPostRequest() {
        isBatch = false;
    }

    @Override
    public void execute(RequestContext reqData) throws ReportException2 {
        config = reqData;

        // Unless FROMRECORDCOUNTER is true, control goes to a RecordCountHandler wrapping this
        // request, and execute returns without sending anything itself.
        if (!StringUtils.toBoolean(config.getParameter("FROMRECORDCOUNTER"), false)) {
            config.dispatch(new RecordCountHandler(this), config.getInputData());
            return;
        }

        context = reqData.createRow();
        StringUtils.applyParameters(reqData.getInputData(), context, false);
        ResponseCollector collector = new ResponseCollector(config, config.getInputData());
        // Batch mode is on only when isBatchOperation is "true", compared without regard to case.
        // It changes the URL, the body and the XPath used on the response.
        isBatch = StringUtils.equalsIgnoreCase(context.getValue("isBatchOperation"), "true");
        try {
            handleResponse(collector);
        } finally {
            // finish runs even when sending or parsing throws.
            collector.finish();
        }
    }

    private String postEntity(ResponseCollector collector) throws ReportException2 {
        return buildEntityRequest(collector, false, config, context);
    }

    public String buildRequest(ResponseCollector collector, boolean buildOnly, RequestContext config, ResultRow row) throws ReportException2 {
        return buildEntityRequest(collector, buildOnly, config, row);
    }

    private String buildEntityRequest(ResponseCollector collector, boolean buildOnly, RequestContext config, ResultRow row) throws ReportException2 {
        // Overwrites the config and context fields, so a buildRequest call also changes the state
        // that handleResponse later reads.
        this.config = config;
        context = row;

        // The body is the entity's own element in the v3 finance namespace, wrapping the
        // buildQueryXml output; for example, entityname Customer gives <Customer
        // xmlns=...>...</Customer>.
        String xmlContent = "<" + context.getValue("entityname") + " xmlns=\"http://schema.intuit.com/finance/v3\">\r\n" + buildQueryXml() + "</" + context.getValue("entityname") + ">\r\n";
        if (buildOnly)
            return xmlContent;

        String responseXml = "";
        authorize(true);
        String method = "POST";
        Hashtable<String, String> queryParams = new Hashtable<>();
        String resourceType = "";

        // Base URL precedence: usesandbox true wins over CustomBaseURL, which in turn wins over
        // the production host.
        String customBaseURL = context.getValue("CustomBaseURL");
        if (StringUtils.isNullOrEmpty(customBaseURL))
            customBaseURL = "https://quickbooks.api.intuit.com";

        if (!StringUtils.isNullOrEmpty(context.getValue("usesandbox")) && StringUtils.toBoolean(context.getValue("usesandbox"), false))
            customBaseURL = "https://sandbox-quickbooks.api.intuit.com";
        resourceType = StringUtils.coalesce(context.getValue("entityurlname"), context.getValue("entityname"));
        // The path is base/v3/company/{encoded realmid}/{entityurlname, or else entityname,
        // lowercased}.
        String path = customBaseURL + "/v3/company/" + StringUtils.encode(context.getValue("realmid")) + "/" + resourceType.toLowerCase();
        // minorversion is 75 when the parameter is not given.
        queryParams.put("minorversion", StringUtils.coalesce(config.getParameter("minorversion"), "75"));

        // include=allowduplicatedocnum is added only when both AllowDuplicateDocNumber and
        // HasDocNumber are true.
        if (StringUtils.parseBoolean(config.getParameter("AllowDuplicateDocNumber"), false) && StringUtils.parseBoolean(config.getParameter("HasDocNumber"), false)) {
            queryParams.put("include", "allowduplicatedocnum");
        }

        // Batch mode replaces the computed path and XML with the row's batchUrl and postDataBatch.
        // The query parameters built above are still sent.
        if (isBatch) {
            path = context.getValue("batchUrl");
            xmlContent = context.getValue("postDataBatch");
        }

        collector.transport.setContentType("application/xml");
        executor.setContentType("application/xml");
        return sendRequest(collector, method, path, queryParams, context.getValue("qbedition"), xmlContent, useToken);
    }

    private void handleResponse(ResponseCollector collector) throws ReportException2 {
        String response = postEntity(collector);
        QboResponseParser parser = new QboResponseParser(config);

        // Optional tags tell the parser which element identifies the aggregate collection and
        // which identifies the line items.
        if (!StringUtils.isNullOrEmpty(context.getValue("pushonaggregate"))) {
            parser.setCollectionIdTag(context.getValue("pushonaggregate"));
        }

        if (!StringUtils.isNullOrEmpty(context.getValue("linekey"))) {
            parser.setLineIdTag(context.getValue("linekey"));
        }

        if (isBatch) {
            // A batch reply is parsed per BatchItemResponse element; a single reply is parsed from
            // the IntuitResponse root.
            parser.executeQuery("/IntuitResponse/BatchItemResponse", context.getValue("entityname"), response);
        } else {
            parser.executeQuery("/IntuitResponse", context.getValue("entityname"), response);
        }
    }

    @Override
    public String getQueryString() {
        return "";
    }
}
