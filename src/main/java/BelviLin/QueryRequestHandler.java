package BelviLin;

import java.util.Hashtable;

/**
 * Runs a query against a QuickBooks Online entity and maps the rows of the response.
 */
public class QueryRequestHandler extends XmlRequestBuilder implements BatchAware
{
  @Override
  public void execute(RequestContext config) throws ReportException2
  {
    // Store local reference to config
    this.config = config;

    ResponseCollector response = new ResponseCollector(this.config, this.config.getParent());

    try
    {
      // Invoke the internal method for this operation.
      runQuery(response);
    }
    finally
    {
      // Finish up the operation
      response.finish();
    }
  }
  
  private void runQuery(ResponseCollector response) throws ReportException2
  {
    // Prepare the request for authentication.
    authorize(true);
    
    Hashtable qsParams = new Hashtable();
    String baseURL, finalURL;
    String xmlRootTag = "";
    String prefix = "";
    String postfix = "";
    String entityName = StringUtils.requireValue(config.getString("entityname"), "EntityName is required for this operation.");
    String format = "xml";

    if (!StringUtils.isEmpty(config.getString("format")))
      format = config.getString("format");

    String xPathPrefix = "/IntuitResponse/QueryResponse/" + entityName;

    if (format.equals("json"))
      xPathPrefix = "/json/QueryResponse/" + entityName;

    // Handle entitlement query and threshold query here
    if (StringUtils.equalsIgnoreCase(entityName, "entitlement") || 
          StringUtils.equalsIgnoreCase(entityName, "threshold"))
    {
      format="xml";
      if (StringUtils.equalsIgnoreCase(entityName, "entitlement"))
        xPathPrefix = "/EntitlementsResponse/Entitlement";
      else
        xPathPrefix = "/EntitlementsResponse/Thresholds/threshold";
      baseURL = StringUtils.isEmpty(config.getString("CustomBaseURL")) ? "https://quickbooks.api.intuit.com" : config.getString("CustomBaseURL");
      finalURL = baseURL + "/manage/entitlements/v3/" + StringUtils.encodePath(config.getString("realmid"));
      if (!StringUtils.isEmpty(config.getString("usesandbox")) && StringUtils.parseBoolean(config.getString("usesandbox"), false))
      {
        throw new ReportException2("500", "Entitlements are only available to production accounts.");
      }
    }
    else 
    {
      // Check if custom base url is specified or not, else use production url 
      baseURL = StringUtils.isEmpty(config.getString("CustomBaseURL")) ? "https://quickbooks.api.intuit.com" : config.getString("CustomBaseURL");
      
      // Use the sandbox url when the sandbox is requested.
      if (!StringUtils.isEmpty(config.getString("usesandbox")))
      {
        baseURL = StringUtils.parseBoolean(config.getString("usesandbox"), false) ? 
            "https://sandbox-quickbooks.api.intuit.com" : baseURL;
      }

      finalURL = baseURL + "/v3/company/" + StringUtils.encodePath(config.getString("realmid")) + "/query";
      postfix = StringUtils.urlEncode(config.getString("query"));
      qsParams.put("query", postfix);
      qsParams.put("minorversion", StringUtils.defaultIfEmpty(config.getString("minorversion"), "75"));
      
      if(StringUtils.equalsIgnoreCase(config.getString("tablename"), "invoices"))
      {
        qsParams.put("include", "invoiceLink");
      }
    }

    // Add the xpath if it was specified
    xmlRootTag = xPathPrefix + (!StringUtils.isEmpty(config.getString("xpath")) ? config.getString("xpath") : "");

    Hashtable<String, String> rowStringMappings = new Hashtable<>();
    Hashtable<String, String> aggregates = new Hashtable<>();
    String query = postfix.toLowerCase();

    // Count queries are not paged
    if (query.contains("count%28"))
    {
      if (format.equals("json"))
      {
        xmlRootTag = "/json/QueryResponse";
        rowStringMappings.put("/json/QueryResponse/totalCount", "count");
      }
      else
      {
        xmlRootTag = "/IntuitResponse/QueryResponse";
        rowStringMappings.put("/IntuitResponse/QueryResponse@totalCount", "count");
      }
    }
    else
    {
      if (format.equals("json"))
      {
        rowStringMappings.put("/json/QueryResponse/maxResults", "maxResults");
        rowStringMappings.put("/json/QueryResponse/startPosition", "startPosition");
        
        if (entityName.equalsIgnoreCase("journalcode"))
        {
          rowStringMappings.put("/IntuitResponse/QueryResponse/JournalCode/domain", "domain");
          rowStringMappings.put("/IntuitResponse/QueryResponse/JournalCode/sparse", "sparse");
        }
      }
      else
      {
        rowStringMappings.put("/IntuitResponse/QueryResponse@maxResults", "maxResults");
        rowStringMappings.put("/IntuitResponse/QueryResponse@startPosition", "startPosition");
        
        if (entityName.equalsIgnoreCase("journalcode"))
        {
          rowStringMappings.put("/IntuitResponse/QueryResponse/JournalCode@domain", "domain");
          rowStringMappings.put("/IntuitResponse/QueryResponse/JournalCode@sparse", "sparse");
        }
      }
      
      // If aggregate names have been specified, then create a mapping in the aggregates hashtable
      for (int aIndex = 0; aIndex < config.getCount("aggregatename"); aIndex ++)
      {
        aggregates.put(xmlRootTag + "/" + config.getItem("aggregatexpath", aIndex), 
                         config.getItem("aggregatename", aIndex));
      }
    }

    String tempXPath = StringUtils.isEmpty(config.getString("xpath")) ? xmlRootTag : config.getString("xpath");

    // Prepare a query response handler to handle the response body.
    PagedResultHandler rHandler =
      new PagedResultHandler(config, tempXPath, xPathPrefix, entityName,
                             response, rowStringMappings, aggregates, true, format);

    // Send the request.
    sendRequest(response, "GET", finalURL, qsParams, config.getString("qbedition"), "", useToken,
      format.equals("json") ? "application/json" : "application/xml", 10000);

    if (rHandler.getLastError() != null)
    {
      throw rHandler.getLastError();
    }
    
    // Finish processing the response.
    rHandler.startRequest();

    // For linked records without explicit paging and more than 4096 records,
    // move the page provider on by one page size
    if ((StringUtils.equalsIgnoreCase(config.getString("tablename"), "AttachableRefs") || 
           StringUtils.equalsIgnoreCase(config.getString("tablename"), "InvoiceLinkedTransactions")) &&
         !rHandler.isPageRequested() && rHandler.getRecordCount() > 4096)
    {
      PageProvider pp = (PageProvider)config.getObject("PageProvider");

      pp.setPage(StringUtils.valueOf(StringUtils.parseInt(config.getString("page"), 0) + 
        StringUtils.parseInt(config.getString("pagesize"), 0)));
    }
  }

  @Override
  public String getSuffix()
  {
    return "";
  }
}
