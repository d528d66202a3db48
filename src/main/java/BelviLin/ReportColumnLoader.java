package BelviLin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ReportColumnLoader extends XmlRequestBuilder implements BatchAware,ColumnSink
{
    private boolean indentation;
	private ArrayList<ReportColumn> reportColumns = new ArrayList<ReportColumn>();
    private int columnCount = 0;
    private boolean metadataRequest;
    private JsonReportParser parser;
    private int unnamedCount = 0;

    /**
     * Requests the report and reads its columns.
     * @param crx
     */
    @Override
    public void execute(RequestContext crx) throws ReportException2
    {
        this.config = crx;
        this.context = this.config.getInputRow();

        XmlRequestBuilder.ResponseCollector cl = new XmlRequestBuilder.ResponseCollector(this.config, this.context);
        try
        {
            authorize(true);

            String locale = StringHelper.valueOrDefault(this.config.getSetting("locale"), "").toUpperCase();
            this.metadataRequest = StringHelper.toBoolean(this.context.getValue("metadatarequest"), false);
            Hashtable<String, Object> headers = new Hashtable<String, Object>();
            for(int i = 0;  i < this.context.getCount("UrlName");  i++)
            {
                headers.put(this.context.getValue("UrlName", i), StringHelper.resolveValue(this.context.getValue("UrlValue", i)));
            }
            headers.put("minorversion", StringHelper.valueOrDefault(this.config.getSetting("minorversion"), "75"));
            StringBuilder rqstr = new StringBuilder(buildUrl("/reports/"));
            rqstr.append(this.context.getValue("ReportType"));

            String query = this.config.getSetting("qbedition");

            String resp = sendRequest(cl, "GET", rqstr.toString(), headers, query, "", useToken, "application/json");
            this.indentation = StringHelper.toBoolean(this.config.getSetting("Indentation"), false);

            String[] tablecols = null;
            if (! StringHelper.isNullOrEmpty(this.config.getSetting("tablecols")))
                tablecols = StringHelper.split(this.config.getSetting("tablecols"), ",");
            else if (! this.metadataRequest)
                tablecols = new String[] {"RowType", "RowGroup"};

            this.parser = new JsonReportParser(this.config);
            this.parser.setListener(this);
            this.parser.setFormat("ldjson");
            this.parser.setColumnPath("/json/Columns/Column");
            this.parser.setTitlePath("/json/Columns/Column/ColTitle");
            this.parser.setRowPath("/json/Rows/Row");
            this.parser.setIdPath("*");
            this.parser.setIndentSubRows(this.indentation);
            if (tablecols != null)
                this.parser.setColumnNames(tablecols);
            this.parser.begin();
            this.parser.parse(resp);
            String[] ids = this.parser.getIdColumns();
            this.parser.finish();
            if (this.metadataRequest)
            {
                HashMap columns = new HashMap();
                columns.put("ColumnName", Integer.valueOf(0));
                columns.put("DataTypeName", Integer.valueOf(1));
                columns.put("Description", Integer.valueOf(2));

                this.columnCount = 0;
                for(ReportColumn col : this.reportColumns)
                {
                    String cn = col.name;
                    addMetadataRow(columns, cn, col.type);
                    this.columnCount++;

                    if (StringHelper.contains(ids, StringHelper.normalizeName(cn) + "_id", true))
                        addMetadataRow(columns, cn + "_Id", "integer");
                }

                addMetadataRow(columns, "RowType", "string");
                addMetadataRow(columns, "RowGroup", "string");
            }
        }
        finally
        {
            cl.finish();
        }
    }

   private void addMetadataRow(HashMap columns, String colname, String coltype)
        throws ReportException2
    {
        StringBuilder sb = new StringBuilder("A column for ");
        sb.append(colname).append(" containing ");

        if (StringHelper.endsWith(colname, "_Id", true))
            sb.append("the unique identifier for ").append(StringHelper.replace(colname, "_Id", "")).append(" column.");
        else
            sb.append(coltype).append(" data.");

        if (StringHelper.equalsIgnoreCase(coltype, "money"))
        {
            if (StringHelper.containsText(colname, "%", false))
                coltype = "string";
            else
                coltype = "decimal";
        }
        else if (colname.endsWith("_of_Sales") || colname.endsWith("_Gross_Margin_"))
            coltype = "string";

        if (this.columnCount == 0)
            coltype = "string";

        Vector values = new Vector();
        values.add(0, StringHelper.toColumnName(colname));
        values.add(1, coltype);
        values.add(2, sb.toString());

        this.config.getOutput().setActive(true);
        this.config.getOutput().setColumnIndex(columns);
        this.config.getOutput().setValues(values);
        this.config.writeRow();
    }

    /**
     * Records a column of the report.
     */
    @Override
    public void onColumn(RequestContext crx) throws ReportException2
    {
        ResultRow rr = crx.getOutput();
        this.columnCount++;
        ReportColumn col = new ReportColumn();
        col.name = rr.getValue("columnname");

        if (StringHelper.isNullOrEmpty(col.name))
        {
            if (rr.getCount("metadata.name") > 1)
            {
                for(int i = 0;  i < rr.getCount("metadata.name");  i++)
                {
                    if (StringHelper.equalsIgnoreCase(rr.getValue("metadata.name", i), "colkey"))
                    {
                        col.name = rr.getValue("metadata.value", i);
                        break;
                    }
                }
            }
            else if (! StringHelper.isNullOrEmpty(rr.getValue("metadata.value")))
            {
                col.name = rr.getValue("metadata.value");
            }
            else if (! StringHelper.contains(new String[] {"string", "integer", "decimal"}, rr.getValue("coltype"), true))
            {
                col.name = rr.getValue("coltype");
            }
            else
            {
                this.unnamedCount++;
                col.name = "column" + this.unnamedCount;
            }
        }
        if (StringHelper.isNullOrEmpty(col.name))
        {
            this.unnamedCount++;
            col.name = "column" + this.unnamedCount;
        }
        col.type = StringHelper.valueOrDefault(rr.getValue("coltype"), "string");
        col.valueName = "columnvalue" + this.columnCount;
        col.title = rr.getValue("columnname");

        this.reportColumns.add(col);

        if (StringHelper.isNullOrEmpty(rr.getValue("columnname")))
            this.parser.setDefaultValue(col.name);
    }

    @Override
    public void onRow(RequestContext crx) throws ReportException2
    {
        if (! this.metadataRequest)
            crx.writeRow();
    }

    @Override
    public String getDescription()
    {
        return "";
    }
}
