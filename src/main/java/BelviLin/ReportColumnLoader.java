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
    public void process(RequestContext crx) throws ReportException2
    {
        this.context = crx;
        this.inputRow = this.context.getInput();

        XmlRequestBuilder.ResponseCollector cl = new XmlRequestBuilder.ResponseCollector(this.context, this.inputRow);
        try
        {
            authorize(true);

            String locale = StringHelper.valueOrDefault(this.context.getSetting("locale"), "").toUpperCase();
            this.metadataRequest = StringHelper.toBoolean(this.inputRow.getValue("metadatarequest"), false);
            Hashtable<String, Object> headers = new Hashtable<String, Object>();
            for(int i = 0;  i < this.inputRow.getCount("UrlName");  i++)
            {
                headers.put(this.inputRow.getValue("UrlName", i), StringHelper.resolveValue(this.inputRow.getValue("UrlValue", i)));
            }
            headers.put("minorversion", StringHelper.valueOrDefault(this.context.getSetting("minorversion"), "75"));
            StringBuilder rqstr = new StringBuilder(buildUrl("/reports/"));
            rqstr.append(this.inputRow.getValue("ReportType"));

            String query = this.context.getSetting("qbedition");

            String resp = sendRequest(cl, "GET", rqstr.toString(), headers, query, "", compositeElements, "application/json");
            this.indentation = StringHelper.toBoolean(this.context.getSetting("Indentation"), false);

            String[] tablecols = null;
            if (! StringHelper.isNullOrEmpty(this.context.getSetting("tablecols")))
                tablecols = StringHelper.split(this.context.getSetting("tablecols"), ",");
            else if (! this.metadataRequest)
                tablecols = new String[] {"RowType", "RowGroup"};

            this.parser = new JsonReportParser(this.context);
            this.parser.setListener(this);
            this.parser.setFormat("ldjson");
            this.parser.setColumnXPath("/json/Columns/Column");
            this.parser.setTitleXPath("/json/Columns/Column/ColTitle");
            this.parser.setRowXPath("/json/Rows/Row");
            this.parser.setValueXPath("*");
            this.parser.setIndentation(this.indentation);
            this.parser.setLevel(1);
            if (tablecols != null)
                this.parser.setTableColumns(tablecols);
            this.parser.start();
            this.parser.parse(resp);
            String[] ids = this.parser.getColumnIds();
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
            cl.close();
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

        this.context.getOutput().setPath("*");
        this.context.getOutput().setEnabled(true);
        this.context.getOutput().setColumnIndexes(columns);
        this.context.getOutput().setValues(values);
        this.context.writeRow();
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
            this.parser.addUnnamedColumn(col.name);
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
