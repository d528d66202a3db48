/*
 * Creates a tax code by posting JSON to /taxservice/taxcode, with a minorversion header that
 * defaults to 75. The body is the caller's postdata when given; otherwise it is built from the
 * property and propertyvalue lists, with each key and type taken from the entity's column
 * metadata.
 */
package BelviLin;

public class TaxCodeUpdateOperation extends XmlRequestBuilder implements BatchAware, ResponseHandler {

    @Override
    public void execute(RequestContext requestContext) throws ReportException2 {
        this.config = requestContext;
        context = config.getParameters();

        StringUtils.applySettings(config.getSettings(), context, false);

        authorize(true);

        String apiVersion = context.getValue("minorversion");
        apiVersion = StringUtils.defaultIfEmpty(apiVersion, "75");
        addHeader("minorversion", apiVersion);

        HttpRequest httpRequest = HttpRequestHandler.createRequest(context, config);
        httpRequest.setUrl(buildUrl("/taxservice/taxcode"));
        httpRequest.setContentType("application/json");
        httpRequest.setAccept("application/json");
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler(httpRequest,
                HttpRequestHandler.createWriterWithoutHeaders(config, "json", this, "/json/"));

        String batchRequestPostBody = context.getValue("postdata");
        // buildRequestBody is an argument here, so Java runs it, including its validation and
        // metadata lookup, even when postdata is supplied.
        batchRequestPostBody = StringUtils.defaultIfEmpty(batchRequestPostBody, buildRequestBody());

        httpRequestHandler.setRequestBody(batchRequestPostBody);
        httpRequestHandler.sendRequest("POST");

    }

    private String buildRequestBody() throws ReportException2 {

        int propertyNameCount = context.getCount("property");
        String[] propertyNames = new String[propertyNameCount];
        for (int i = 0; i < propertyNames.length; i++) {
            propertyNames[i] = context.getValueAt("property", i);
        }
        // Rejects taxratedetails given together with any of RateValue, TaxAgencyId,
        // TaxApplicableOn or TaxRateName; either one alone passes.
        if (StringUtils.arrayContains(propertyNames, "taxratedetails", true) && (StringUtils.arrayContains(propertyNames, "RateValue", true) || StringUtils.arrayContains(propertyNames, "TaxAgencyId",
                true) || StringUtils.arrayContains(propertyNames, "TaxApplicableOn", true) || StringUtils.arrayContains(propertyNames, "TaxRateName", true))) {
            throw ErrorFactory.create(393218, ErrorCategory.SQL, "Either TaxRateDetails or (RateValue, TaxAgencyId, TaxApplicableOn, TaxRateName) is required to perform this Operation.");
        }

        String entityName = context.getValue("entityname");

        // Metadata is read under the plural entity name, e.g. TaxCode gives TaxCodes.
        ColumnList<ColumnInfo> fieldMetadata = AttributeFormatter.getColumnList(config, entityName + "s");
        JsonBuilder jsonBody = new JsonBuilder();

        for (int i = 0; i < propertyNames.length; i++) {
            String propertyName = propertyNames[i];

            ColumnInfo cfi = fieldMetadata.getColumn(propertyName);
            int propertyDatatype;

            // Aggregate fields are written with the CUSTOM type, and all other fields with their
            // mapped data type, falling back to STRING.
            boolean isFieldAggregate = StringUtils.toBoolean(cfi.getAttribute("other:aggregate"), false);
            if (isFieldAggregate == true) {
                propertyDatatype = ValueTypes.CUSTOM;
            } else {
                propertyDatatype = AttributeFormatter.toValueType(cfi.getDataType(), ValueTypes.STRING);
            }

            if (!StringUtils.isEmpty(cfi.getAttribute("other:parentarray"))) {
                //fields with multiple values/array field
                jsonBody.put("JSON/" + cfi.getAttribute("other:parentarray") + "[0]/" + cfi.getAttribute("other:insertname"), context.getValueAt("propertyvalue", i), propertyDatatype);

            } else {
                jsonBody.put("JSON/" + cfi.getAttribute("other:insertname"), context.getValueAt("propertyvalue", i), propertyDatatype);

            }

        }

        return jsonBody.toString();

    }

    @Override
    public void finish(RequestContext requestContext) throws ReportException2 {
        requestContext.complete();
    }

    @Override
    public String getRootPath() {
        return "";
    }

}
