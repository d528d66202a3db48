/*
 * Sends updates for QuickBooks Online v3 entities over its REST API, either one record at a time
 * or as an IntuitBatchRequest XML document. execute either schedules a DeferredBatchHandler or
 * picks a path: sendUpdate GETs one record by id, checks the Item category and Active rules, then
 * POSTs the rebuilt entity XML. processQuery runs the row's query, keeps the matching records and
 * appends one BatchItemRequest per record to the shared builder, returning the document once the
 * last one is added. In batch mode it instead POSTs a URL and body already stored on the row. Both
 * paths share config, context, the executor and the fields below, and inactive and category Item
 * ids are published to the config's attribute store for later handling.
 */
package BelviLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class BatchXmlRequest extends XmlRequestBuilder implements BatchAware
{

    /**
     * Set in execute from isBatchOperation; processQuery uses it to decide between building a
     * batch document and posting a prepared one.
     */
    private boolean isBatch = false;
    /**
     * Holds the query endpoint first, then the entity endpoint or the row's batchUrl, whichever
     * processQuery will post to.
     */
    private String getUrl = "";
    /**
     * Batch document built across processQuery calls; appendBatchItem adds each member and writes
     * the closing IntuitBatchRequest tag after the last.
     */
    private StringBuilder sb = new StringBuilder("<IntuitBatchRequest xmlns=\"http://schema.intuit.com/finance/v3\">\n");

    /**
     * Members appended so far; it forms the bId suffix (the third member gets bId="bid3") and is
     * compared with the record count to detect the last one.
     */
    private int batchBodyCount = 0;
    /**
     * XML of the single entity being appended; appendBatchItem empties it after each use.
     */
    private String xmlBodyMember = "";
    /**
     * Ids of fetched records that are inactive and not being reactivated; the whole list is
     * written to the "inactiveids" attribute every time one is added.
     */
    private ArrayList<String> inactiveIds = new ArrayList<String>();
    /**
     * Ids of category Items left out of the batch; merged into the "categorytypeIds" attribute.
     */
    private ArrayList<String> categoryTypeIds = new ArrayList();



    /**
     * Without FROMRECORDCOUNTER the request is handed to a deferred handler; otherwise it is processed here.
     */
    @Override
    public void execute(RequestContext config) throws ReportException2
    {
        // A missing or unparsable FROMRECORDCOUNTER counts as false, which defers the request.
        boolean fromBatch = StringUtils.parseBoolean(config.getValue("FROMRECORDCOUNTER"), false);

        if (!fromBatch)
        {
            // Only schedules the handler for the current row; nothing is sent on this call.
            config.schedule(new DeferredBatchHandler(this), config.getCurrentRow());
            return;
        }

        // Stored on the instance because sendUpdate and processQuery read this.config rather than
        // a parameter.
        this.config = config;
        ResponseCollector r = new ResponseCollector(this.config, config.getCurrentRow());
        isBatch = StringUtils.equalsIgnoreCase(config.getValue("isBatchOperation"), "true");




        try
        {

            // Neither isNormalUpdate nor IsInsert is true and isDelete is empty, so the request
            // goes through the query path; it is passed null for rows.
            if (!StringUtils.parseBoolean(this.config.getValue("isNormalUpdate"), false) &&
                    !StringUtils.parseBoolean(this.config.getValue("IsInsert"), false) &&
                    StringUtils.isNullOrEmpty(this.config.getValue("isDelete")))
            {
                processQuery(r, config, null, config.getCurrentRow());
            }
            else
            {
                sendUpdate(r);
            }


        }
        finally
        {
            // Runs whether the request succeeded or threw, so the collector is always finished.
            r.finish();
        }
    }

    public void sendUpdate(ResponseCollector r) throws ReportException2
    {

        String callurl = "";

        // sendUpdate reads request properties from the current row through context, for example
        // the Active check in isActiveMatching and serializeNodes.
        context = config.getCurrentRow();


        // Authorization comes before the GET and POST below, which both pass useToken.
        authorize(true);


        // get query parameters
        Hashtable qh = new Hashtable();

        // CustomBaseURL replaces the production host; when usesandbox parses as true the sandbox
        // host wins over both.
        String targetUrl = (StringUtils.isNullOrEmpty(config.getValue("CustomBaseURL")) ? "https://quickbooks.api.intuit.com" : config.getValue("CustomBaseURL"));
        String sandbox = ((!StringUtils.isNullOrEmpty(config.getValue("usesandbox")) && StringUtils.parseBoolean(config.getValue("usesandbox"), false)) ? "https://sandbox-quickbooks.api.intuit.com" : targetUrl);
        targetUrl = sandbox;

        // entityname names the XML elements and is required; entityurlname, when given, supplies
        // only the URL path segment.
        String entityname_noncamel = StringUtils.requireValue(config.getValue("entityname"), "EntityName is required for this operation.");
        String id = StringUtils.requireValue(config.getValue("id"), "Id is required for this operation.");
        String entityname = StringUtils.valueOrDefault(config.getValue("entityurlname"), entityname_noncamel);


        // Fetch URL is base/v3/company/{realmid}/{entity in lower case}/{id}, so for entity
        // Customer the path ends in /customer/ followed by the encoded id.
        String entityUrl = targetUrl + "/v3/company/" + StringUtils.encodePathSegment(config.getValue("realmid")) + "/" + entityname.toLowerCase() + "/" + StringUtils.encodeId(id);


        // minorversion defaults to 75 and is sent with both the GET and the POST, since qh is
        // reused.
        qh.put("minorversion", StringUtils.valueOrDefault(config.getValue("minorversion"),
                "75"));

        // include=allowduplicatedocnum is added only when AllowDuplicateDocNumber and HasDocNumber
        // are both true.
        if (StringUtils.toBooleanValue(config.getValue("AllowDuplicateDocNumber"), false) && StringUtils.toBooleanValue(config.getValue("HasDocNumber"), false))
        {
            qh.put("include", "allowduplicatedocnum");
        }

        String response = "";

        try
        {
            // Fetches the current record; any failure is rethrown through ErrorUtils.wrap.
            response = sendRequest(r, "GET", entityUrl, qh, config.getValue("qbedition"), "", useToken);
        }
        catch (Exception ce)
        {
            throw ErrorUtils.wrap(ce);
        }

        QboXmlResponseParser qp = new QboXmlResponseParser(config);
        // Collects the elements named after the entity under /IntuitResponse; an empty result
        // means no record has this id.
        qp.parse("/IntuitResponse", entityname_noncamel, response);


        if (qp.getElements().size() < 1)

            throw new ValidationException("Unable to locate a match for the specified " + entityname_noncamel + " Id.");

        // For an Item whose request sets Active to false and which is a category, the soft delete
        // is refused.
        if (StringUtils.equalsIgnoreCase(entityname_noncamel, "Item"))
            if (stripIdSuffixes(qp.getElements()))  //category Item

                throw ErrorFactory.create(393220, ErrorCategory.DATA_SOURCE, "Cannot Soft Delete a category type Item. Please use Hard Delete with Delete query for category type Items.");


        if (StringUtils.arrayContains(new String[]{"Account", "Customer", "item", "Employee",
                "Department", "Class", "PaymentMethod", "Vendor"}, entityname_noncamel))
        {
            // A stored record with Active=false can only be updated when the request's first
            // property sets Active to true; otherwise the update is refused.
            if (serializeNodes(qp.getElements(), entityname_noncamel))
                //if the entity is not active, then we cannot process the update
                throw ErrorFactory.create(393220, ErrorCategory.SQL, "Inactive {0} can be updated when Active property set to true along with other properties.", entityname_noncamel);
        }


        // POST goes to the entity collection endpoint, without the id used by the GET.
        targetUrl = targetUrl + "/v3/company/" + StringUtils.encodePathSegment(config.getValue("realmid")) + "/" + entityname.toLowerCase();
        String body = "";

        String collectionIdName = (!StringUtils.isNullOrEmpty(context.getValue("collectionIdName")) ? context.getValue("collectionIdName") : "");
        // Line-level update when deleteelement is set and the column named by collectionIdName has
        // a value; removeMatchingNode then builds the body from the fetched record, that value and
        // linekey.
        if (!StringUtils.isNullOrEmpty(config.getValue("deleteelement")) && !StringUtils.isNullOrEmpty(config.getValue(collectionIdName))) //for line-level update
        {
            body = "<" + entityname_noncamel + " xmlns=\"http://schema.intuit.com/finance/v3\">\r\n" + removeMatchingNode(qp, config.getValue(collectionIdName), config.getValue("linekey")) + "</" + entityname_noncamel + ">\r\n";
            r.transport.setContentType("application/xml");
            executor.setContentType("application/xml");
        }
        else //for record-level update
        {
            // Record-level update rebuilds the whole entity from the parsed response; both bodies
            // are wrapped in the entity element in the v3 namespace.
            body = "<" + entityname_noncamel + " xmlns=\"http://schema.intuit.com/finance/v3\">\r\n" + buildRequestXml(qp, null, false) + "</" + entityname_noncamel + ">\r\n";
            r.transport.setContentType("application/xml");
            executor.setContentType("application/xml");
        }

        // The collector already served the GET, so it is restarted before the POST goes through
        // it.
        r.restart();
        response = sendRequest(r, "POST", targetUrl, qh, config.getValue("qbedition"), body, useToken);


        QboResponseParser qboParser = new QboResponseParser(config);

        if (!StringUtils.isNullOrEmpty(config.getValue("pushonaggregate")))
        {
            // pushonaggregate and linekey only tune how the parser labels collection and line ids
            // in the results.
            qboParser.setCollectionIdTag(config.getValue("pushonaggregate"));
        }


        if (!StringUtils.isNullOrEmpty(config.getValue("linekey")))
        {
            qboParser.setLineIdTag(config.getValue("linekey"));
        }

        // Parses the POST response for the same entity element to produce the results.
        qboParser.executeQuery("/IntuitResponse", entityname_noncamel, response);

    }


    /**
     * If so, then the entity is a category type one.
     */
    private boolean stripIdSuffixes(Vector<ResultNode> nodes) throws ReportException2
    {
        // True only when the request's Active property parses to false and isCategory accepts the
        // nodes.
        return isActiveMatching(false) && isCategory(nodes);
    }

    private boolean isActiveMatching(boolean value) throws ReportException2
    {
        // Only the first property entry named Active (compared case-insensitively) counts; with no
        // such entry the result is false.
        for (int i = 0; i < context.getCount("property"); i++)
        {
            if (StringUtils.equalsIgnoreCase(context.getValue("property", i), "Active"))
                return StringUtils.parseBoolean(context.getValue("propertyValue", i), false) == value;
        }
        return false;
    }


    // qt -- a.k.a. queryTask
    public String processQuery(ResponseCollector r, RequestContext config, ArrayList<ResultRow> rows, ResultRow qt) throws ReportException2
    {
        String postData = "";
        //local declarations
        String targetUrl = "";
        String sandbox = "";
        String entityname_noncamel = "";
        String entityname = "";
        String body = "";

        // Stores config and qt on the instance so the helpers called below read this row's
        // properties.
        this.config = config;
        this.context = qt;
        String response_CategoryTypeQuery = "";

        initExecutor(true, true);  // for querying
        // get query parameters
        Hashtable qh = new Hashtable();

        targetUrl = (StringUtils.isNullOrEmpty(context.getValue("CustomBaseURL")) ? "https://quickbooks.api.intuit.com" : context.getValue("CustomBaseURL"));
        // Same base URL choice as in sendUpdate, read from the query row instead of config.
        sandbox = ((!StringUtils.isNullOrEmpty(context.getValue("usesandbox")) && StringUtils.parseBoolean(context.getValue("usesandbox"), false)) ? "https://sandbox-quickbooks.api.intuit.com" : targetUrl);
        targetUrl = sandbox;

        entityname_noncamel = StringUtils.requireValue(context.getValue("entityname"), "EntityName is required for this operation.");
        entityname = StringUtils.valueOrDefault(context.getValue("entityurlname"), entityname_noncamel);


        //Define the query URL
        getUrl = targetUrl + "/v3/company/" + StringUtils.encodePathSegment(context.getValue("realmid")) + "/query";

        //Define the query itself
        qh.put("query", StringUtils.encodeQuery(context.getValue("query")));
        qh.put("minorversion", StringUtils.valueOrDefault(context.getValue("minorversion"),
                "75"));
        try
        {
            //send request
            if (!isBatch)
            {
                response_CategoryTypeQuery = sendRequest(r, "GET", getUrl, qh, context.getValue("qbedition"), "", useToken);
            }
        }
        catch (Exception ce)
        {
            if (isBatch)
            {
                ErrorUtils.wrap(ce);
            }

        }

        if (!isBatch)
        {

            //retrieve ID's query response and parse it out to Id elements
            QboXmlResponseParser qp = new QboXmlResponseParser(config);
            // Each QueryResponse element is one record; its first child value is treated as the Id
            // below.
            qp.parse("/IntuitResponse", "QueryResponse", response_CategoryTypeQuery);

            getUrl = targetUrl + "/v3/company/" + StringUtils.encodePathSegment(context.getValue("realmid")) + "/" + entityname.toLowerCase();

            xmlBodyMember = "";


            Vector<ResultNode> itemIdCollection = new Vector<ResultNode>();    //final collection to perform updates on (category type items get omitted)

            if (StringUtils.equalsIgnoreCase(entityname_noncamel, "Item"))
            {
                // Category Items have their Id recorded and are left out; every other record goes
                // on to the batch.
                for (ResultNode node : qp.getElements())    //retrieves Id's for all category types and filters them out
                {
                    if (stripIdSuffixes(node.children))
                    {
                        categoryTypeIds.add(node.children.get(0).value);
                    }
                    else
                    {
                        itemIdCollection.add(node);    //fill up final collection with all items that are not category types
                    }

                }
                //Store the category types for later processing
                if (categoryTypeIds.size() > 0)
                {
                    // Ids already stored by earlier calls are kept and the new ones are added to
                    // them.
                    ArrayList<String> categoryHolder = (ArrayList<String>) AttributeFormatter.getAttribute(AttributeFormatter.getAttributeStore(config), "categorytypeIds");
                    if (categoryHolder == null)
                    {
                        categoryHolder = new ArrayList<String>();
                    }
                    categoryHolder.addAll(categoryTypeIds);
                    AttributeFormatter.setAttribute(AttributeFormatter.getAttributeStore(config), "categorytypeIds", categoryHolder);
                }


            }

            else
            {
                itemIdCollection = qp.getElements(); //Not updating an Item -- no disaggregation needed
            }

            int count = itemIdCollection.size(); //get total items

            for (ResultNode node : itemIdCollection)  //these Id's will be added to the payload
            {

                //Redefine context by searching for context with matching target = to current Id value
                for (ResultRow newContext : rows)
                {
                    if (StringUtils.equalsIgnoreCase((node.children.get(0)).value, newContext.getValue("Id")))
                    {
                        context = newContext;
                        break;
                    }
                }

                //if the Id property matches an inactive record (mixed queries) then append to list and update later on
                if (serializeNodes(node.children, entityname_noncamel))
                {
                    inactiveIds.add(context.getValue("id"));
                    AttributeFormatter.setAttribute(AttributeFormatter.getAttributeStore(config), "inactiveids", inactiveIds);
                }


                String collectionIdName = (!StringUtils.isNullOrEmpty(context.getValue("collectionIdName")) ? context.getValue("collectionIdName") : "");
                if (!StringUtils.isNullOrEmpty(context.getValue("deleteelement")) && !StringUtils.isNullOrEmpty(context.getValue(collectionIdName))) //for line-level update
                {
                    xmlBodyMember = "<" + entityname_noncamel + " xmlns=\"http://schema.intuit.com/finance/v3\">\r\n" + removeMatchingNode(qp, context.getValue(collectionIdName), context.getValue("linekey")) + "</" + entityname_noncamel + ">\r\n";
                }
                else   //for record-level update
                {
                    // Batch members are built from the record's own child nodes, unlike
                    // sendUpdate, which builds from the parser.
                    xmlBodyMember = "<" + entityname_noncamel + " xmlns=\"http://schema.intuit.com/finance/v3\">\r\n" + buildRequestXml(null, node.children, true) + "</" + entityname_noncamel + ">\r\n";
                }


                batchBodyCount++;

                // With three records the first two are appended as bid1 and bid2, the third as
                // bid3 together with the closing tag, and the whole document is returned without
                // being posted.
                if (batchBodyCount == count) //if last batch item, append closing tag
                {
                    appendBatchItem(true);
                    postData = sb.toString();
                    return postData; // add the final element
                }
                else
                {
                    appendBatchItem(false); //append elements to batch until reaching the last one
                }

            }

            // No eligible records: an empty string is returned and nothing is posted.
            if (count == 0) //no possible items to append
            {
                return "";
            }
        }
        else
        {
            // Batch mode posts the URL and body prepared earlier and stored on the row.
            getUrl = context.getValue("batchUrl");
            xmlBodyMember = context.getValue("postDataBatch");
        }

        r.transport.setContentType("application/xml");
        executor.setContentType("application/xml");
        // The collector is restarted before the POST reuses it.
        r.restart();

        String response = sendRequest(r, "POST", getUrl, qh, context.getValue("qbedition"), xmlBodyMember, useToken);


        QboResponseParser qboParser = new QboResponseParser(config);

        if (!StringUtils.isNullOrEmpty(context.getValue("pushonaggregate")))
        {
            qboParser.setCollectionIdTag(context.getValue("pushonaggregate"));
        }


        if (!StringUtils.isNullOrEmpty(context.getValue("linekey")))
        {
            qboParser.setLineIdTag(context.getValue("linekey"));
        }


        // Batch responses are parsed per BatchItemResponse element rather than directly under
        // /IntuitResponse.
        qboParser.executeQuery("/IntuitResponse/BatchItemResponse", entityname_noncamel, response);


        return "";
    }


    @Override
    public String getRequestBody()
    {
        // Always empty; bodies are built inside sendUpdate and processQuery.
        return "";
    }

    public String queryAndBatch(RequestContext config, ArrayList<ResultRow> rows, ResultRow qt) throws ReportException2
    {
        // Uses a new collector for the row and returns processQuery's result: the batch document,
        // or an empty string.
        return processQuery(new ResponseCollector(config, qt), config, rows, qt);
    }


    private void appendBatchItem(boolean last)
    {
        // Both branches write the same BatchItemRequest element, for example bId="bid2" when
        // batchBodyCount is 2; only the last one also closes the document.
        if(!last)
            sb.append("<BatchItemRequest bId=\"bid").append(StringUtils.intToString(batchBodyCount)).append("\" operation=\"update\">\n").append(xmlBodyMember).append("</BatchItemRequest>\n");
        if (last)
        {
            sb.append("<BatchItemRequest bId=\"bid").append(StringUtils.intToString(batchBodyCount)).append("\" operation=\"update\">\n").append(xmlBodyMember).append("</BatchItemRequest>\n");
            sb.append("</IntuitBatchRequest>");
        }

        // Cleared so one record's XML is never appended twice.
        xmlBodyMember = "";
    }

    private boolean serializeNodes(Vector<ResultNode> nodes, String entityType) throws ReportException2
    {
        // True when the nodes hold Active=false and the context's first property entry is not
        // Active=true; false when the record has no Active=false node or the context has no
        // property entries.
        for (ResultNode node : nodes)
        {
            if (StringUtils.equalsIgnoreCase(node.name, "Active") && StringUtils.equalsIgnoreCase(node.value, "false"))
            {
                // only the first property is inspected
                for (int i = 0; i < context.getCount("property"); i++)
                {
                    String property = context.getValue("property", i);
                    String propertyValue = context.getValue("propertyValue", i);
                    if (StringUtils.equalsIgnoreCase(property, "Active") && StringUtils.equalsIgnoreCase(propertyValue, "true"))
                    {
                        return false;
                    }
                    else
                    {
                        return true;
                    }
                }
            }

        }
        return false;
    }


}
