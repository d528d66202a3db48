/*
 * Deletes an entity through the QuickBooks Online REST API, either as a single call or as part of
 * a batch. The execute entry point first queues itself as a pending operation unless the
 * record-counter option is set, then copies the input row into the context row and calls
 * performDelete. When no sync token is supplied outside batch mode, performDelete GETs the entity,
 * rebuilds its XML body, and POSTs that body with operation=delete. The config, context and
 * batchMode fields are shared between the entry points and performDelete.
 */
package BelviLin;

import java.util.Hashtable;

public class EntityDeleteOperation extends XmlRequestBuilder implements BatchAware {

    /**
     * Set only by execute; deleteEntity reuses whatever value the last execute left, or false.
     */
    private boolean batchMode = false;

    @Override
    public String getBatchResponse() {
        return "";
    }

    @Override
    public void execute(RequestContext config) throws ReportException2 {
        // Unless FROMRECORDCOUNTER is true, nothing is sent here; the operation is queued and run
        // later.
        if (!StringUtils.toBoolean(config.getOption("FROMRECORDCOUNTER"), false)) {
            config.addPending(new PendingOperation(this));
            return;
        }
        this.config = config;
        this.context = config.getContextRow();
        StringUtils.copyRow(config.getInputRow(), this.context, false);
        ResponseCollector rc = new ResponseCollector(config, config.getInputRow());
        // Batch mode takes the URL and POST body from the context instead of building them.
        this.batchMode = (StringUtils.equalsIgnoreCase(context.get("isBatchOperation"), "true"));
        try {
            performDelete(rc, config, this.context, false);
        } finally {
            // The collector's connection is closed even when the delete throws.
            rc.connection.close();
        }
        return;
    }

    /**
     * Returns the fetched entity XML or an error string rather than throwing for failures inside
     * the GET step.
     */
    public String deleteEntity(RequestContext requestContext, ResultRow resultRow) throws ReportException2 {
        ResponseCollector rc = new ResponseCollector(requestContext, resultRow);
        return performDelete(rc, requestContext, resultRow, true);
    }

    public String performDelete(ResponseCollector rc, RequestContext requestContext, ResultRow resultRow, boolean isReturnXML) throws ReportException2 {
        this.config = requestContext;
        this.context = resultRow;
        String postData = "";
        // XML-return mode initializes the executor, while the other mode authorizes.
        if (isReturnXML) {
            initExecutor(true, true);
        } else {
            authorize(true);
        }
        Hashtable queryOptions = new Hashtable();
        String baseURL = StringUtils.isEmpty(context.get("CustomBaseURL")) ? "https://" + "quickbooks.api.intuit.com" : context.get("CustomBaseURL");
        // A true usesandbox flag overrides any CustomBaseURL.
        if (!StringUtils.isEmpty(context.get("usesandbox")) && StringUtils.toBoolean(context.get("usesandbox"), false)) {
            baseURL = "https://" + "sandbox-quickbooks.api.intuit.com";
        }
        String entityName = StringUtils.requireNonEmpty(context.get("entityname"), "EntityName is required for this operation.");
        String id = StringUtils.requireNonEmpty(context.get("id"), "Id is required for this operation.");
        String entityNameURL = StringUtils.defaultIfEmpty(context.get("entityurlname"), entityName);
        String url = baseURL + "/v3/company/" + StringUtils.urlEncode(context.get("realmid")) + "/" + entityNameURL.toLowerCase() + "/" + StringUtils.xmlEscape(id);
        queryOptions.put("minorversion", StringUtils.defaultIfEmpty(context.get("minorversion"), "75"));
        String content = "";
        // Without a sync token the full current entity is fetched so its body can be posted back
        // for deletion.
        if (StringUtils.isEmpty(context.get("synctoken")) && !this.batchMode) {
            try {
                String response = sendRequest(rc, "GET", url, queryOptions, context.get("qbedition"), content, useToken);
                QboXmlResponseParser qboParser = new QboXmlResponseParser(this.config);
                qboParser.parse("/IntuitResponse", entityName, response);
                if (qboParser.getElements().size() < 1) {
                    throw new ValidationException("Unable to locate a match for the specified " + entityName + " Id.");
                }
                // Items are hard-deletable only when they are categories.
                if (StringUtils.equalsIgnoreCase(entityName, "Item") && !isCategory(qboParser.getElements())) {
                    throw ErrorFactory.create(393220, ErrorCategory.DATA_SOURCE, "Cannot Hard Delete a non-category type Item. Please use Soft Delete with setting Active=false for non-category type Items.");
                }
                // The open tag may carry attributes or not, so both forms are searched.
                int startBody = response.indexOf("<" + entityName + " ");
                if (startBody == -1) {
                    startBody = response.indexOf("<" + entityName + ">");

                }
                String part2 = response.substring(startBody + 1);
                int openTagEnd = part2.indexOf(">");

                int endHeader = response.indexOf("</" + entityName + ">");
                // Body starts after the open tag's '>': with startBody 10 and that '>' at 31,
                // part2 starts at 11, so openTagEnd is 20 and 20 + 10 + 2 = 32 is the first body
                // character.
                String bodyContent = response.substring(openTagEnd + startBody + 2, endHeader);
                // The original tag attributes are dropped and replaced with the v3 namespace.
                bodyContent = "<" + entityName + " xmlns=\"http://schema.intuit.com/finance/v3\">\r\n" + bodyContent + "</" + entityName + ">\r\n";
                if (isReturnXML) {
                    // In XML-return mode the rebuilt body is returned here and no delete request
                    // is sent.
                    return bodyContent;
                }
                content = bodyContent;
            } catch (Exception e) {
                if (isReturnXML) {
                    // In XML-return mode a failure becomes a string tagged with ErrorBatchDelete
                    // instead of an exception.
                    return StringUtils.errorMessage(e) + " ErrorBatchDelete";
                }
                throw ErrorUtils.wrap((Throwable) e);
            }
        } else if (!this.batchMode) {
            // With a sync token given, a minimal body of only Id and SyncToken is enough.
            content = "<" + entityName + " xmlns=\"http://schema.intuit.com/finance/v3\">\r\n  <Id>" + StringUtils.xmlEscape(id) + "</Id>\r\n  <SyncToken>" + StringUtils.xmlEscape(context.get("synctoken")) + "</SyncToken>\r\n</" + entityName + ">\r\n";
        }
        queryOptions.put("operation", "delete");


        // The delete POST targets the entity collection without the id; the id travels in the
        // body.
        url = baseURL + "/v3/company/" + StringUtils.urlEncode(context.get("realmid")) + "/" + entityNameURL.toLowerCase();

        rc.transport.setContentType("application/xml");
        executor.setContentType("application/xml");
        if (this.batchMode) {
            url = context.get("batchUrl");
            //modify post data for batch model.
            content = context.get("postDataBatch");
        }
        // The same collector already served the GET, so it is restarted before the POST.
        rc.restart();
        String response = sendRequest(rc, "POST", url, queryOptions, context.get("qbedition"), content, useToken);

        QboResponseParser qboParser = new QboResponseParser(this.config);
        if (this.batchMode) {
            // Batch results are read from each BatchItemResponse rather than the response root.
            qboParser.executeQuery("/IntuitResponse/BatchItemResponse", entityName, response);
        } else {
            qboParser.executeQuery("/IntuitResponse", entityName, response);
        }
        return "";
    }
}
