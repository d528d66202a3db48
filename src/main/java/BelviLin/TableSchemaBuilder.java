/*
 * Produces column metadata rows for one table. It copies the table's query metadata into the
 * request and adds columns read from a per-table resource file. When custom fields are included,
 * it fetches a single record to find their names. It then writes every gathered column as one row
 * through serviceContext. The fields list is filled by addResourceColumns and the custom-field
 * step, and it is read by emitColumnMetadata, which execute calls last. Failures while loading
 * resource columns are ignored, and a failed custom-field request goes to ErrorUtils without being
 * rethrown.
 */
package BelviLin;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TableSchemaBuilder
extends ReportFetcherBase
implements BatchAware {
    /**
     * Columns gathered for output; execute adds to this list without clearing it first.
     */
    protected ArrayList<ColumnInfo> fields = new ArrayList<ColumnInfo>();
    private String tablename;

    @Override
    public String getEntityName() {
        return null;
    }

    @Override
    public void execute(RequestContext parameters) throws ReportException2 {
        this.init(parameters);
        this.tablename = parameters.getParameter("tableName");
        this.queryMetadata = AttributeFormatter.getMetadata(parameters, this.tablename, true);
        // Each metadata name is copied into requestData with every "other:" removed, e.g.
        // other:entityname becomes entityname, which is read a few steps later.
        for (int k = 0; k < this.queryMetadata.getNames().length; ++k) {
            this.requestData.set(StringUtils.replace(this.queryMetadata.getNames()[k], "other:", ""), this.queryMetadata.getValue(this.queryMetadata.getNames()[k]));
        }
        this.addResourceColumns();
        String entityname = this.requestData.get("entityname");
        // The probe query asks for at most one record (STARTPOSITION 1 MAXRESULTS 1), since only
        // the first row's custom-field names are used.
        if (this.includeCustomFields) {
            // For RecurringTransaction the query filters on type, taken from the custom-field
            // xpath with its response path stripped, e.g. an xpath ending in
            // RecurringTransaction/Invoice gives type='Invoice'.
            if (StringUtils.equalsIgnoreCase(entityname, "RecurringTransaction")) {
                this.requestData.set("query", "SELECT * FROM " + entityname + " where type='" + StringUtils.replace(this.queryMetadata.getValue("other:customfieldxpath"), "/IntuitResponse/QueryResponse/RecurringTransaction/", "") + "' STARTPOSITION 1 MAXRESULTS 1");
            } else {
                this.requestData.set("query", "SELECT * FROM " + entityname + " STARTPOSITION 1 MAXRESULTS 1");
            }
            this.requestData.set("requesttype", "GET");
            this.requestData.set("xpath", this.queryMetadata.getValue("other:customfieldxpath"));
            this.requestData.set("pushonaggregate", "");
            try {
                ResultRow[] data = parameters.executeRequest(new QueryRequestHandler(), this.requestData);
                if (data != null && data.length > 0) {
                    // Each attribute of the first row matching customfield_*name supplies a column
                    // name from its value; empty values add no column.
                    String[] names = data[0].getNames("customfield_*name");
                    for (String name : names) {
                        String value = data[0].get(name);
                        if (StringUtils.isEmpty(value)) continue;
                        // Custom columns are String, size 2000, read-only and non-standard, and
                        // their description starts with "Custom Field", which emitColumnMetadata
                        // checks to add other:datasourcedatatype.
                        ColumnInfo m = new ColumnInfo(value, this.tablename, this.connection.getSchemaName(), this.connection.getCatalogName());
                        m.dataType = "String";
                        m.description = "Custom Field " + value;
                        m.columnSize = 2000;
                        m.readOnly = true;
                        m.standardColumn = false;
                        this.fields.add(m);
                    }
                }
            } catch (ReportException2 e) {
                ErrorUtils.wrap((Throwable)e).report(false);
            }
        }
        this.emitColumnMetadata();
    }

    public void addResourceColumns() throws ReportException2 {
        // The lookup lower-cases the table name, e.g. Invoices finds InvoicesInternal.rsd; a table
        // with no entry gets no resource columns.
        String resourcename = (String)this.getResourceMap().get(StringUtils.toLowerCase(this.tablename));
        if (!StringUtils.isEmpty(resourcename)) {
            try {
                ResourceReader mdp = new ResourceReader(this.connection, null);
                for (ResultRow resultRow : mdp.readColumns(mdp.load(resourcename))) {
                    String type = resultRow.get("info:type");
                    // Only rows whose info:type is data or input, in any case, become columns;
                    // rows with no type are skipped.
                    if (type == null || !type.equalsIgnoreCase("data") && !type.equalsIgnoreCase("input")) continue;
                    ColumnInfo m = new ColumnInfo(resultRow.get("info:name"), this.tablename, this.connection.getSchemaName(), this.connection.getCatalogName());
                    this.readColumnInfo(resultRow, m);
                    this.fields.add(m);
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Fills m from info:* and other:* attributes, with defaults for missing values: datatype
     * string, empty text, false booleans, and column size -1, which means no size is emitted.
     * Input-type rows become pseudo columns, and every other:* attribute is also kept as an extra
     * property under its full name.
     */
    public ColumnInfo readColumnInfo(ResultRow map2, ColumnInfo m) throws ReportException2 {
        m.key = StringUtils.toBoolean(map2.get("info:iskey"), false);
        m.dataType = StringUtils.defaultIfEmpty(map2.get("info:datatype"), "string");
        m.description = StringUtils.defaultIfEmpty(map2.get("info:description"), "");
        m.filterable = StringUtils.toBoolean(map2.get("info:filterable"), false);
        m.internalName = StringUtils.defaultIfEmpty(map2.get("other:internalname"), "");
        m.filterName = StringUtils.defaultIfEmpty(map2.get("other:filtername"), "");
        m.aggregate = StringUtils.defaultIfEmpty(map2.get("other:aggregate"), "");
        m.columnSize = StringUtils.toInt(map2.get("info:columnsize"), -1);
        m.readOnly = StringUtils.toBoolean(map2.get("info:isreadonly"), false);
        m.required = StringUtils.toBoolean(map2.get("info:required"), false);
        m.references = StringUtils.defaultIfEmpty(map2.get("info:references"), "");
        m.values = StringUtils.defaultIfEmpty(map2.get("info:values"), "");
        m.pseudoColumn = StringUtils.equalsIgnoreCase(map2.get("info:type"), "input");
        m.standardColumn = true;
        String[] others = map2.getNames("other:*");
        for (String other : others) {
            m.setOtherProperty(other, map2.get(other));
        }
        return m;
    }

    /**
     * Builds a new table on each call, keyed by lower-case table name, that gives the resource
     * file describing that table's columns.
     */
    public Hashtable getResourceMap() {
        Hashtable<String, String> resources = new Hashtable<String, String>();
        resources.put("companycurrency", "CompanyCurrencyInternal.rsd");
        resources.put("creditmemolineitems", "CreditMemoLineItemsInternal.rsd");
        resources.put("creditmemos", "CreditMemosInternal.rsd");
        resources.put("estimatelineitems", "EstimateLineItemsInternal.rsd");
        resources.put("estimatelinkedtransactions", "EstimateLinkedTransactionsInternal.rsd");
        resources.put("estimates", "EstimatesInternal.rsd");
        resources.put("invoicelineitems", "InvoiceLineItemsInternal.rsd");
        resources.put("invoicelinkedtransactions", "InvoiceLinkedTransactionsInternal.rsd");
        resources.put("invoices", "InvoicesInternal.rsd");
        resources.put("journalcode", "JournalCodeInternal.rsd");
        resources.put("purchaseorderlinkedtransactions", "PurchaseOrderLinkedTransactionsInternal.rsd");
        resources.put("purchaseorders", "PurchaseOrdersInternal.rsd");
        resources.put("recurringinvoicetransactions", "RecurringInvoiceTransactionsInternal.rsd");
        resources.put("recurringinvoicetransactionslineitems", "RecurringInvoiceTransactionsLineItemsInternal.rsd");
        resources.put("recurringestimatetransactions", "RecurringEstimateTransactionsInternal.rsd");
        resources.put("recurringestimatetransactionslineitems", "RecurringEstimateTransactionsLineItemsInternal.rsd");
        resources.put("refundreceiptlineitems", "RefundReceiptLineItemsInternal.rsd");
        resources.put("refundreceipts", "RefundReceiptsInternal.rsd");
        resources.put("salesreceiptlineitems", "SalesReceiptLineItemsInternal.rsd");
        resources.put("salesreceipts", "SalesReceiptsInternal.rsd");
        resources.put("recurringsalesreceipttransactions", "RecurringSalesReceiptTransactionsInternal.rsd");
        resources.put("recurringsalesreceipttransactionslineitems", "RecurringSalesReceiptTransactionsLineItemsInternal.rsd");
        resources.put("recurringcreditmemotransactions", "RecurringCreditMemoTransactionsInternal.rsd");
        resources.put("recurringcreditmemotransactionslineitems", "RecurringCreditMemoTransactionsLineItemsInternal.rsd");
        resources.put("recurringrefundreceipttransactions", "RecurringRefundReceiptTransactionsInternal.rsd");
        resources.put("recurringrefundreceipttransactionslineitems", "RecurringRefundReceiptTransactionsLineItemsInternal.rsd");
        resources.put("exchangerates", "ExchangeRatesInternal.rsd");
        return resources;
    }

    public void emitColumnMetadata() throws ReportException2 {
        // Each column sets its values on serviceContext and then nextRow ends that row, so the
        // order of fields is the order of the output rows.
        for (ColumnInfo column : this.fields) {
            this.serviceContext.setValue("TableName", column.getTableName());
            this.serviceContext.setValue("BaseSchemaName", column.getBaseSchemaName());
            this.serviceContext.setValue("BaseCatalogName", column.getBaseCatalogName());
            this.serviceContext.setValue("IsKey", column.isKey() + "");
            this.serviceContext.setValue("IsReadOnly", column.isReadOnly() + "");
            this.serviceContext.setValue("IsRequired", column.isRequired() + "");
            this.serviceContext.setValue("IsHidden", column.isHidden() + "");
            this.serviceContext.setValue("ColumnName", column.getColumnName());
            this.serviceContext.setValue("DataTypeName", column.dataType);
            this.serviceContext.setValue("IsPseudoColumn", column.isPseudoColumn() + "");
            this.serviceContext.setValue("other:internalname", column.getInternalName());
            this.serviceContext.setValue("other:filterable", column.isFilterable() + "");
            this.serviceContext.setValue("other:filtername", column.getFilterName());
            this.serviceContext.setValue("other:aggregate", column.getAggregate());
            this.serviceContext.setValue("Description", column.getDescription());
            this.serviceContext.setValue("Values", column.getValues());
            this.serviceContext.setValue("References", column.getReferences());
            this.serviceContext.setValue("IsStandardColumn", column.standardColumn + "");
            // ColumnSize is left out when the size is -1, the value readColumnInfo gives when
            // info:columnsize is missing.
            if (column.getColumnSize() > -1) {
                this.serviceContext.setValue("ColumnSize", column.getColumnSize() + "");
            }
            if (StringUtils.startsWith(column.getDescription(), "Custom Field", true)) {
                this.serviceContext.setValue("other:datasourcedatatype", column.dataType);
            }
            // Extra properties are written last under their own keys; the other:* attributes kept
            // by readColumnInfo can repeat keys already set above.
            Enumeration keys = column.getOtherProperties().keys();
            while (keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                this.serviceContext.setValue(key, (String)column.getOtherProperties().get(key));
            }
            this.serviceContext.nextRow();
        }
    }
}
