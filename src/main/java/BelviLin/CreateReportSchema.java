/*
 * Builds a schema script for one report type from that report's column metadata. Request
 * parameters are normalized into requestData, executeReport returns the columns in rows[0], and a
 * StringBuilder receives the column attributes, the inputs for the report type, table settings and
 * a GET operation that maps result values onto the columns. The customerColumnSeen field links the
 * column loop, which sets it, to the input branches, which clear it after writing their own
 * Customer input, so the columns must be processed before the inputs. The finished text goes to a
 * file under the Location property, to a supplied stream, or back as Base64.
 */
package BelviLin;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * requestData, serviceContext and connection are assigned here but declared in ReportFetcherBase
 * or a class above it, because interface fields cannot be reassigned; execute sets all three
 * before any later step uses them.
 */
public class CreateReportSchema extends ReportFetcherBase implements BatchAware {
  /**
   * The rename helper sets this to true when a report column named Customer (compared with
   * equalsIgnoreCase) becomes CustomerName. Each input branch that already writes a Customer input
   * sets it back to false. If it is still true after the branches, execute appends exactly one
   * Customer input, so that input is never written twice.
   */
  private boolean customerColumnSeen = false;

  /**
   * Runs the whole schema build in one pass and ends with context.finish. It can stop early in
   * three ways: an ErrorFactory error for a blank Location when a file is requested, an
   * ErrorFactory error for empty column metadata, or a wrapped IOException from the output stream.
   * On success it sets result and columns, plus schemafile for a file or filedata when there is
   * neither a file nor a stream.
   */
  @Override
  public void execute(RequestContext context) throws ReportException2 {
    // Every put below writes into this object, and the same object is later passed to
    // executeReport, so normalized values are stored under the same keys the caller used.
    requestData = context.getParams(); // retrieve the request parameters
    // serviceContext refers to the same object as context. Later reads of usejson, OperationName
    // and the raw InventoryValuationDetail dates go through this field.
    serviceContext = context;
    // This runs before any report-specific entry is added, so the output default from
    // ReportDefaults is already in requestData when the report is executed.
    StringUtils.putDefault(requestData, ReportDefaults.OUTPUT_KEY, ReportDefaults.OUTPUT_VALUE);

    // The connection is the context object stored under the key connection. The cast throws
    // ClassCastException if that object is not an ApiConnection.
    connection = (ApiConnection) context.getObject("connection");
    connection.setProperty("createschema", "CreateReport");

    // configure the connection
    OAuthConfigurator.configure(requestData, connection);

    // get needed inputs from the user
    String tableName = context.getParam("ReportName"); // eg VendorBalance
    String tableDescription = context.getParam("ReportDescription"); // eg, The
                                                                     // QuickBooks
                                                                     // report
                                                                     // VendorBalance
    String reportType = context.getParam("ReportType"); // eg, VendorBalance
    // The stream is used only when WriteToFile is false. When it is null, the script is returned
    // Base64-encoded in the filedata result instead.
    OutputStream fileStream = (OutputStream) context.getObject("stream:FileStream");

    // if the user didn't give us a report name, use the report type
    if (StringUtils.isBlank(tableName)) {
      // This fallback gives the table title and the file name a value whenever a report type is
      // sent. For example, ReportType VendorBalance with no ReportName writes VendorBalance.rsd.
      tableName = reportType;
    }

    // if the user didn't give us a report description, use the report type
    if (StringUtils.isBlank(tableDescription)) {
      // The default description is a fixed prefix followed by the report type. The header later
      // appends a period to whichever description is used.
      tableDescription = "The QuickBooks report " + reportType;
    }

    // determine where to write the schema file
    boolean writeToFile = StringUtils.parseBoolean(context.getParam("WriteToFile"), true);
    // A blank or absent Location becomes the empty string, so the check below treats both cases
    // alike.
    String schemaFilepath = StringUtils.defaultIfEmpty(connection.getProperty("Location"), "");
    if (writeToFile) {
      // A file request without a folder is rejected here, before the report runs, so no report
      // call is made for output that could not be saved.
      if (StringUtils.isBlank(schemaFilepath)) {
        throw ErrorFactory.create(327683, ErrorCategory.DATA_SOURCE, "The connection property '{0}' must be specified.",
            "Location");
      }

      connection.setProperty("diskio", serviceContext.getParam("OperationName"));

      // The file is the table name plus .rsd inside the Location folder; for table VendorBalance
      // the file is VendorBalance.rsd under Location. When WriteToFile is false, schemaFilepath
      // keeps the bare Location and is never read again.
      schemaFilepath = StringUtils.joinPath(schemaFilepath, tableName + ".rsd");
    }

    // get the optional inputs
    String account = StringUtils.isBlank(context.getParam("Account")) ? "" : context.getParam("Account");
    String accountType = StringUtils.isBlank(context.getParam("AccountType")) ? "" : context.getParam("AccountType");
    String accountStatus = StringUtils.isBlank(context.getParam("AccountStatus")) ? "" : context.getParam("AccountStatus");
    String accountingMethod = StringUtils.isBlank(context.getParam("AccountingMethod")) ? "" : context.getParam("AccountingMethod");
    String agingMethod = StringUtils.isBlank(context.getParam("AgingMethod")) ? "" : context.getParam("AgingMethod");
    String agingPeriod = StringUtils.isBlank(context.getParam("AgingPeriod")) ? "" : context.getParam("AgingPeriod");
    String apPaid = StringUtils.isBlank(context.getParam("APPaid")) ? "" : context.getParam("APPaid");
    String arPaid = StringUtils.isBlank(context.getParam("ARPaid")) ? "" : context.getParam("ARPaid");
    String bothAmount = StringUtils.isBlank(context.getParam("BothAmount")) ? "" : context.getParam("BothAmount");
    String classFilter = StringUtils.isBlank(context.getParam("Class")) ? "" : context.getParam("Class");
    String cleared = StringUtils.isBlank(context.getParam("Cleared")) ? "" : context.getParam("Cleared");
    // Spaces are stripped from Columns, so a value such as "Date, Amount" becomes "Date,Amount".
    // That stripped form is what goes into requestData and into the _input.Columns setting in the
    // script.
    String columns = StringUtils.isBlank(context.getParam("Columns")) ? "" : StringUtils.replaceAll(context.getParam("Columns"), " ", "");
    String createDateMacro = StringUtils.isBlank(context.getParam("CreateDateMacro")) ? "" : context.getParam("CreateDateMacro");
    String customer = StringUtils.isBlank(context.getParam("Customer")) ? "" : context.getParam("Customer");
    String dateMacro = StringUtils.isBlank(context.getParam("DateMacro")) ? "" : context.getParam("DateMacro");
    String department = StringUtils.isBlank(context.getParam("Department")) ? "" : context.getParam("Department");
    String docNum = StringUtils.isBlank(context.getParam("DocNum")) ? "" : context.getParam("DocNum");
    String dueDateMacro = StringUtils.isBlank(context.getParam("DueDateMacro")) ? "" : context.getParam("DueDateMacro");
    String employee = StringUtils.isBlank(context.getParam("Employee")) ? "" : context.getParam("Employee");
    String endCreateDate = StringUtils.isBlank(context.getParam("EndCreateDate")) ? "" : context.getParam("EndCreateDate");
    String endDate = StringUtils.isBlank(context.getParam("EndDate")) ? "" : context.getParam("EndDate");
    String endDueDate = StringUtils.isBlank(context.getParam("EndDueDate")) ? "" : context.getParam("EndDueDate");
    String endModDate = StringUtils.isBlank(context.getParam("EndModDate")) ? "" : context.getParam("EndModDate");
    // Locale is upper-cased, so fr becomes FR both in requestData and in the default of the Locale
    // input.
    String locale = StringUtils.isBlank(context.getParam("Locale")) ? "" : context.getParam("Locale").toUpperCase();
    String item = StringUtils.isBlank(context.getParam("Item")) ? "" : context.getParam("Item");
    String memo = StringUtils.isBlank(context.getParam("Memo")) ? "" : context.getParam("Memo");
    String modDateMacro = StringUtils.isBlank(context.getParam("ModDateMacro")) ? "" : context.getParam("ModDateMacro");
    String numPeriods = StringUtils.isBlank(context.getParam("NumPeriods")) ? "" : context.getParam("NumPeriods");
    String pastDue = StringUtils.isBlank(context.getParam("PastDue")) ? "" : context.getParam("PastDue");
    String paymentMethod = StringUtils.isBlank(context.getParam("PaymentMethod")) ? "" : context.getParam("PaymentMethod");
    String printed = StringUtils.isBlank(context.getParam("Printed")) ? "" : context.getParam("Printed");
    String reportDate = StringUtils.isBlank(context.getParam("ReportDate")) ? "" : context.getParam("ReportDate");
    String shipVia = StringUtils.isBlank(context.getParam("ShipVia")) ? "" : context.getParam("ShipVia");
    String sortBy = StringUtils.isBlank(context.getParam("SortBy")) ? "" : context.getParam("SortBy");
    String sortOrder = StringUtils.isBlank(context.getParam("SortOrder")) ? "" : context.getParam("SortOrder");
    String sourceAccount = StringUtils.isBlank(context.getParam("SourceAccount")) ? "" : context.getParam("SourceAccount");
    String sourceAccountType = StringUtils.isBlank(context.getParam("SourceAccountType")) ? "" : context.getParam("SourceAccountType");
    String startCreateDate = StringUtils.isBlank(context.getParam("StartCreateDate")) ? "" : context.getParam("StartCreateDate");
    String startDate = StringUtils.isBlank(context.getParam("StartDate")) ? "" : context.getParam("StartDate");
    String startDueDate = StringUtils.isBlank(context.getParam("StartDueDate")) ? "" : context.getParam("StartDueDate");
    String startModDate = StringUtils.isBlank(context.getParam("StartModDate")) ? "" : context.getParam("StartModDate");
    String summarizeColumnsBy = StringUtils.isBlank(context.getParam("SummarizeColumnsBy")) ? "" : context.getParam("SummarizeColumnsBy");
    String term = StringUtils.isBlank(context.getParam("Term")) ? "" : context.getParam("Term");
    String transactionType = StringUtils.isBlank(context.getParam("TransactionType")) ? "" : context.getParam("TransactionType");
    String vendor = StringUtils.isBlank(context.getParam("Vendor")) ? "" : context.getParam("Vendor");
    String journalCode = StringUtils.isBlank(context.getParam("JournalCode")) ? "" : context.getParam("JournalCode");
    // Indentation is used only as the default of the Indentation input, which is written near the
    // end of the input section.
    String indentation = StringUtils.isBlank(context.getParam("Indentation")) ? "" : context.getParam("Indentation");
    String taxAgencyId = StringUtils.isBlank(context.getParam("TaxAgencyId")) ? "" : context.getParam("TaxAgencyId");
    String includeUnrealizedGainOrLoss = StringUtils.isBlank(context.getParam("IncludeUnrealizedGainOrLoss")) ? "" : context
        .getParam("IncludeUnrealizedGainOrLoss");
    // usejson falls back to false. When it is true, the schema skips the companion _Id attributes
    // and the per-column value mappings in the GET operation, and both requestData and the script
    // carry a useJson flag.
    boolean useJson = StringUtils.parseBoolean(serviceContext.getParam("usejson"), false);
    // Set when at least one companion _Id attribute is written. That in turn adds a hasId setting
    // to the script.
    boolean hasId = false;
    // Set when any service date is given for InventoryValuationDetail. It stops StartDate and
    // EndDate from receiving their fallback values.
    boolean hasSvcDate = false;
    // Only InventoryValuationDetail reads the three service date parameters. They are copied into
    // requestData as sent, without the yyyy-MM-dd rewriting that the other dates get.
    if ("InventoryValuationDetail".equals(reportType)) {
      String[] svcDates = { "SvcDateMacro", "SvcStartDate", "SvcEndDate" };
      for (String svcDate : svcDates) {
        String svcDateValue = serviceContext.getParam(svcDate);
        if (!StringUtils.isBlank(svcDateValue)) {
          requestData.put(svcDate, svcDateValue);
          hasSvcDate = true;
        }
      }
    }
    // without a date macro or service dates, the range defaults to 1970-01-01 through today
    if (!StringUtils.isBlank(endCreateDate))
      endCreateDate = DateHelper.parse(endCreateDate, false, true).format("yyyy-MM-dd");
    // Each date that is present is parsed and rewritten as yyyy-MM-dd. The report call and the
    // default attributes in the schema therefore share one format, whatever form the caller used.
    if (!StringUtils.isBlank(endDate)) {
      endDate = DateHelper.parse(endDate, false, true).format("yyyy-MM-dd");
    } else if (StringUtils.isBlank(dateMacro) && !hasSvcDate) {
      // EndDate becomes today only when neither DateMacro nor a service date is given, so a macro
      // or service date is never paired with a fallback end. An explicit EndDate always takes
      // precedence.
      endDate = DateHelper.now().format("yyyy-MM-dd");
    }
    if (!StringUtils.isBlank(endDueDate))
      endDueDate = DateHelper.parse(endDueDate, false, true).format("yyyy-MM-dd");
    if (!StringUtils.isBlank(endModDate))
      endModDate = DateHelper.parse(endModDate, false, true).format("yyyy-MM-dd");
    if (!StringUtils.isBlank(startCreateDate))
      startCreateDate = DateHelper.parse(startCreateDate, false, true).format("yyyy-MM-dd");
    if (!StringUtils.isBlank(startDate)) {
      startDate = DateHelper.parse(startDate, false, true).format("yyyy-MM-dd");
    } else if (StringUtils.isBlank(dateMacro) && !hasSvcDate) {
      // The start fallback is parsed from the fixed literal and formatted like every other date.
      // It uses the same condition as EndDate, but each end is decided on its own: sending only
      // StartDate still yields today's date as EndDate.
      startDate = DateHelper.parse("01-01-1970", false, true).format("yyyy-MM-dd");
    }
    if (!StringUtils.isBlank(startDueDate))
      startDueDate = DateHelper.parse(startDueDate, false, true).format("yyyy-MM-dd");
    if (!StringUtils.isBlank(startModDate))
      startModDate = DateHelper.parse(startModDate, false, true).format("yyyy-MM-dd");
    // ReportDate has no fallback. If it is blank it stays empty, and the ReportDate input gets no
    // default.
    if (!StringUtils.isBlank(reportDate))
      reportDate = DateHelper.parse(reportDate, false, true).format("yyyy-MM-dd");
    // From here on, each non-blank value is put into requestData under its parameter name. The
    // report call therefore receives the stripped Columns, the upper-cased Locale and the
    // rewritten dates. Blank values are skipped, which leaves any existing entry under that key as
    // it was.
    if (!StringUtils.isBlank(account))
      requestData.put("Account", account);
    if (!StringUtils.isBlank(accountType))
      requestData.put("AccountType", accountType);
    if (!StringUtils.isBlank(accountStatus))
      requestData.put("AccountStatus", accountStatus);
    if (!StringUtils.isBlank(accountingMethod))
      requestData.put("AccountingMethod", accountingMethod);
    if (!StringUtils.isBlank(agingMethod))
      requestData.put("AgingMethod", agingMethod);
    if (!StringUtils.isBlank(agingPeriod))
      requestData.put("AgingPeriod", agingPeriod);
    if (!StringUtils.isBlank(apPaid))
      requestData.put("APPaid", apPaid);
    if (!StringUtils.isBlank(arPaid))
      requestData.put("ARPaid", arPaid);
    if (!StringUtils.isBlank(bothAmount))
      requestData.put("BothAmount", bothAmount);
    if (!StringUtils.isBlank(classFilter))
      requestData.put("Class", classFilter);
    if (!StringUtils.isBlank(cleared))
      requestData.put("Cleared", cleared);
    if (!StringUtils.isBlank(columns))
      requestData.put("Columns", columns);
    if (!StringUtils.isBlank(createDateMacro))
      requestData.put("CreateDateMacro", createDateMacro);
    if (!StringUtils.isBlank(customer))
      requestData.put("Customer", customer);
    if (!StringUtils.isBlank(dateMacro))
      requestData.put("DateMacro", dateMacro);
    if (!StringUtils.isBlank(department))
      requestData.put("Department", department);
    if (!StringUtils.isBlank(docNum))
      requestData.put("DocNum", docNum);
    if (!StringUtils.isBlank(dueDateMacro))
      requestData.put("DueDateMacro", dueDateMacro);
    if (!StringUtils.isBlank(employee))
      requestData.put("Employee", employee);
    if (!StringUtils.isBlank(endCreateDate))
      requestData.put("EndCreateDate", endCreateDate);
    if (!StringUtils.isBlank(endDate))
      requestData.put("EndDate", endDate);
    if (!StringUtils.isBlank(endDueDate))
      requestData.put("EndDueDate", endDueDate);
    if (!StringUtils.isBlank(endModDate))
      requestData.put("EndModDate", endModDate);
    if (!StringUtils.isBlank(locale))
      requestData.put("Locale", locale);
    if (!StringUtils.isBlank(item))
      requestData.put("Item", item);
    if (!StringUtils.isBlank(memo))
      requestData.put("Memo", memo);
    if (!StringUtils.isBlank(modDateMacro))
      requestData.put("ModDateMacro", modDateMacro);
    if (!StringUtils.isBlank(numPeriods))
      requestData.put("NumPeriods", numPeriods);
    if (!StringUtils.isBlank(pastDue))
      requestData.put("PastDue", pastDue);
    if (!StringUtils.isBlank(paymentMethod))
      requestData.put("PaymentMethod", paymentMethod);
    if (!StringUtils.isBlank(printed))
      requestData.put("Printed", printed);
    if (!StringUtils.isBlank(reportDate))
      requestData.put("ReportDate", reportDate);
    if (!StringUtils.isBlank(shipVia))
      requestData.put("ShipVia", shipVia);
    if (!StringUtils.isBlank(sortBy))
      requestData.put("SortBy", sortBy);
    if (!StringUtils.isBlank(sortOrder))
      requestData.put("SortOrder", sortOrder);
    if (!StringUtils.isBlank(sourceAccount))
      requestData.put("SourceAccount", sourceAccount);
    if (!StringUtils.isBlank(sourceAccountType))
      requestData.put("SourceAccountType", sourceAccountType);
    if (!StringUtils.isBlank(startCreateDate))
      requestData.put("StartCreateDate", startCreateDate);
    // StartDate and EndDate reach requestData even when the caller sent neither, as long as there
    // was no DateMacro and no service date. In that case the report is requested over the fallback
    // range.
    if (!StringUtils.isBlank(startDate))
      requestData.put("StartDate", startDate);
    if (!StringUtils.isBlank(startDueDate))
      requestData.put("StartDueDate", startDueDate);
    if (!StringUtils.isBlank(startModDate))
      requestData.put("StartModDate", startModDate);
    if (!StringUtils.isBlank(summarizeColumnsBy))
      requestData.put("SummarizeColumnsBy", summarizeColumnsBy);
    if (!StringUtils.isBlank(term))
      requestData.put("Term", term);
    if (!StringUtils.isBlank(transactionType))
      requestData.put("TransactionType", transactionType);
    if (!StringUtils.isBlank(vendor))
      requestData.put("Vendor", vendor);
    if (!StringUtils.isBlank(journalCode))
      requestData.put("JournalCode", journalCode);
    if (!StringUtils.isBlank(taxAgencyId))
      requestData.put("TaxAgencyId", taxAgencyId);
    if (!StringUtils.isBlank(includeUnrealizedGainOrLoss))
      requestData.put("IncludeUnrealizedGainOrLoss", includeUnrealizedGainOrLoss);

    // PushType is set to columns. The code below reads the result as column metadata, with the
    // names under columnname and the types under columntype in rows[0].
    requestData.put("reporttype", reportType);
    requestData.put("PushType", "columns");
    // In JSON mode, the flag and a JSON default from ReportDefaults are added to the request
    // before the report runs, so they shape the metadata returned.
    if (useJson) {
      requestData.put("useJson", "true");
      StringUtils.putDefault(requestData, ReportDefaults.JSON_KEY, ReportDefaults.JSON_VALUE);
    }

    // execute the report and get the report schema data
    ResultRow[] rows = ((ReportExecutor) context).executeReport(new QboReportConverter(), requestData);
    // Without at least one row there is no column list to build attributes from. The build
    // therefore stops with an HTTP-category error before anything is written.
    if ((rows == null) || (rows.length == 0))
      throw ErrorFactory.create(262146, ErrorCategory.HTTP,
          "A problem was encountered while creating the report schema. Unable to retrieve column metadata.");

    // construct the reportdefinition
    StringBuilder sb = new StringBuilder();
    // The script opens a root element and an info block. Everything up to the closing info tag
    // describes the table and its inputs, and the GET operation follows it.
    sb.append("<api:script xmlns:api=\"http://apiscript.com/ns?v1\">\r\n\r\n");
    // The title and the description are escaped, brackets included, and the description always
    // gets a period appended. For example, the description Vendor totals is written as "Vendor
    // totals.". The version, IsStandardTable and CountSupportedServerside attributes are fixed
    // text.
    sb.append("  <api:info title=\"").append(escapeAttributeValue(tableName, true)).append("\" description=\"")
        .append(escapeAttributeValue(tableDescription, true)).append(".\"").append(" other:version=\"").append("20")
        .append("\" other:IsStandardTable=\"True\"").append(" other:CountSupportedServerside=\"False\">\r\n");
    // Four spaces, placed in front of every attr and input line.
    String indent = "    ";

    // Holds the names already written as attributes, so that a repeated name can be given a number
    // suffix.
    Vector<String> columnNames = new Vector<String>();
    // Only rows[0] is read. Its count of columnname values is the number of columns, and index i
    // addresses the same column in both columnname and columntype.
    for (int i = 0; i < rows[0].count("columnname"); ++i) {
      String columnName = rows[0].getValue("columnname", i);
      String columnType = rows[0].getValue("columntype", i);
      // Renaming happens before the uniqueness check. A Customer column is therefore written as
      // CustomerName, and customerColumnSeen is set for the input section.
      columnName = renameCustomerColumn(columnName);

      // The unique name becomes both the attribute name and the text the type rules below test. It
      // is recorded so that a later repeat of the same name gets a suffix.
      String ucName = uniqueColumnName(columnNames, columnName);
      columnNames.add(ucName);

      // Every column starts as string. The first column (i = 0) always keeps that type; the rules
      // below apply only from the second column on.
      String newType = "string";

      // The rules run in order, and a later match overrides an earlier one. A Money column Amount
      // becomes decimal. A Money column Pct_of_Sales becomes decimal and then string again.
      // Customer_id becomes integer. class_id matches _id, becomes integer, then long. A Money
      // column whose name contains _id ends as integer.
      if (i != 0) {
        if (columnType.equals("Money"))
          newType = "decimal";

        if (StringUtils.contains(ucName, "_of_Sales", true) || (StringUtils.contains(ucName, "_Gross_Margin_", true)))
          newType = "string";
        if (StringUtils.equalsIgnoreCase(ucName, "RowId") || StringUtils.contains(ucName, "_id", true))
          newType = "integer";
        if (StringUtils.equalsIgnoreCase(ucName, "class_id"))
          newType = "long";

      }

      // The type name is turned into a type code. The first three values of the option array that
      // the connection returns for it are formatted into the extra attribute text that follows
      // xs:type.
      int type = TypeMapper.typeCode(newType);
      int[] customOptions = TypeMapper.getOptions(connection, type, null, null, false);
      String parameters = AttributeFormatter.format(type, customOptions[0], customOptions[1], customOptions[2]);
      // Each column becomes one read-only attr line marked other:isNotAFilter. The name is escaped
      // in both name and desc, while the type name and the raw column type are inserted as they
      // are.
      sb.append(indent).append("<attr name=\"").append(escapeAttributeValue(ucName, true)).append("\" xs:type=\"").append(newType)
          .append("\"").append(parameters).append(" readonly=\"true\" desc=\"A column for ")
          .append(escapeAttributeValue(ucName, true)).append(" containing ").append(columnType).append(" data.\"  ")
          .append("other:isNotAFilter").append("=\"true\" />\r\n");

      // Outside JSON mode, columns named Transaction_Type, Name, Product_Service, CustomerName or
      // Account also get a companion integer attribute. It pairs with the ColumnId mapping written
      // in the GET operation, and any such attribute sets hasId for the whole schema.
      if (!useJson) {
        if (StringUtils.equalsIgnoreCase(ucName, "Transaction_Type") || StringUtils.equalsIgnoreCase(ucName, "Name")
            || StringUtils.equalsIgnoreCase(ucName, "Product_Service") || StringUtils.equalsIgnoreCase(ucName, "CustomerName")
            || StringUtils.equalsIgnoreCase(ucName, "Account")) {
          hasId = true;
          // The companion's options are computed the same way as for the main attribute, but
          // always for the integer type.
          type = TypeMapper.typeCode("integer");
          customOptions = TypeMapper.getOptions(connection, type, null, null, false);
          String parameters1 = AttributeFormatter.format(type, customOptions[0], customOptions[1], customOptions[2]);
          // The companion name is the result of toBaseColumnName plus _Id, so CustomerName yields
          // Customer_Id and Account yields Account_Id. Its desc, however, uses the unmapped name
          // followed by _Id.
          sb.append(indent).append("<attr name=\"").append(escapeAttributeValue(toBaseColumnName(ucName) + "_Id", true))
              .append("\" xs:type=\"").append("integer").append("\"").append(parameters1)
              .append(" readonly=\"true\" desc=\"A column for ").append(escapeAttributeValue(ucName + "_Id", true))
              .append(" containing ").append(columnType).append(" data.\"  ")
              .append("other:isNotAFilter").append("=\"true\" />\r\n");
        }
      }
    }
    // A blank line separates the attributes from the inputs. The inputs depend on the report type;
    // only the trailing Customer input depends on the columns found.
    sb.append("\r\n");

    // add the report operation inputs
    if (StringUtils.equalsIgnoreCase(reportType, "AgedPayables") || StringUtils.equalsIgnoreCase(reportType, "AgedReceivables")
        || StringUtils.equalsIgnoreCase(reportType, "BalanceSheet") || StringUtils.equalsIgnoreCase(reportType, "CashFlow")
        || StringUtils.equalsIgnoreCase(reportType, "ClassSales") || StringUtils.equalsIgnoreCase(reportType, "CustomerBalance")
        || StringUtils.equalsIgnoreCase(reportType, "CustomerIncome") || StringUtils.equalsIgnoreCase(reportType, "CustomerSales")
        || StringUtils.equalsIgnoreCase(reportType, "DepartmentSales") || StringUtils.equalsIgnoreCase(reportType, "ItemSales")
        || StringUtils.equalsIgnoreCase(reportType, "InventoryValuationSummary") || StringUtils.equalsIgnoreCase(reportType, "ProfitAndLoss")
        || StringUtils.equalsIgnoreCase(reportType, "TrialBalance") || StringUtils.equalsIgnoreCase(reportType, "VendorBalance")
        || StringUtils.equalsIgnoreCase(reportType, "VendorExpenses")) {
      // In the first group of report types, every type gets a DateMacro input, and the nested
      // checks add the rest. For VendorBalance the inputs are DateMacro, ReportDate,
      // AccountingMethod, Vendor, SummarizeColumnsBy and APPaid, in that order. Each default holds
      // the value normalized above, or is left out when that value is blank.
      sb.append(formatWithDefault(
          indent
              + "<input name=\"DateMacro\"                  desc=\"A predefined date range. Use this if you want the report to cover a standard report date range. Otherwise, use the StartDate and EndDate to cover an explicit range.\"  values=\"Today,Yesterday,This Week,This Week-to-date,Last Week,Last Week-to-date,Next Week,Next 4 Weeks,This Month,This Month-to-date,Last Month,Last Month-to-date,Next Month,This Fiscal Quarter,This Fiscal Year,This Fiscal Year-to-date,Last Fiscal Year,Last Fiscal Year-to-date,Next Fiscal Year\" %1$s/>"
              + "\r\n", dateMacro));
      // StartDate and EndDate are written for these ten types, and their defaults show the sent or
      // fallback range. The other five types in this group get ReportDate from the next check
      // instead.
      if (StringUtils.equalsIgnoreCase(reportType, "BalanceSheet") || StringUtils.equalsIgnoreCase(reportType, "CashFlow")
          || StringUtils.equalsIgnoreCase(reportType, "ClassSales") || StringUtils.equalsIgnoreCase(reportType, "CustomerIncome")
          || StringUtils.equalsIgnoreCase(reportType, "CustomerSales") || StringUtils.equalsIgnoreCase(reportType, "DepartmentSales")
          || StringUtils.equalsIgnoreCase(reportType, "ItemSales") || StringUtils.equalsIgnoreCase(reportType, "ProfitAndLoss")
          || StringUtils.equalsIgnoreCase(reportType, "TrialBalance") || StringUtils.equalsIgnoreCase(reportType, "VendorExpenses")) {
        sb.append(formatWithDefault(
            indent
                + "<input name=\"StartDate\"                  desc=\"The startdate of the report. StartDate must be less than EndDate.\" %1$s/>"
                + "\r\n", startDate));
        sb.append(formatWithDefault(
            indent + "<input name=\"EndDate\"                    desc=\"The enddate of the report. EndDate must be greater than StartDate.\" %1$s/>"
                + "\r\n", endDate));
      }
      if (StringUtils.equalsIgnoreCase(reportType, "AgedPayables") || StringUtils.equalsIgnoreCase(reportType, "AgedReceivables")
          || StringUtils.equalsIgnoreCase(reportType, "CustomerBalance") || StringUtils.equalsIgnoreCase(reportType, "InventoryValuationSummary")
          || StringUtils.equalsIgnoreCase(reportType, "VendorBalance")) {
        sb.append(formatWithDefault(indent + "<input name=\"ReportDate\"                 desc=\"Start date to use for the report.\" %1$s/>" + "\r\n", reportDate));
      }
      // AccountingMethod goes to every type in this group except AgedPayables, AgedReceivables,
      // CashFlow, InventoryValuationSummary and VendorExpenses.
      if (StringUtils.equalsIgnoreCase(reportType, "BalanceSheet") || StringUtils.equalsIgnoreCase(reportType, "ClassSales")
          || StringUtils.equalsIgnoreCase(reportType, "CustomerBalance") || StringUtils.equalsIgnoreCase(reportType, "CustomerIncome")
          || StringUtils.equalsIgnoreCase(reportType, "CustomerSales") || StringUtils.equalsIgnoreCase(reportType, "DepartmentSales")
          || StringUtils.equalsIgnoreCase(reportType, "ItemSales") || StringUtils.equalsIgnoreCase(reportType, "ProfitAndLoss")
          || StringUtils.equalsIgnoreCase(reportType, "TrialBalance") || StringUtils.equalsIgnoreCase(reportType, "VendorBalance")) {
        sb.append(formatWithDefault(
            indent
                + "<input name=\"AccountingMethod\"           desc=\"The accounting method used in the report.\" values=\"Cash,Accrual\" %1$s/>"
                + "\r\n", accountingMethod));
      }
      if (StringUtils.equalsIgnoreCase(reportType, "AgedPayables") || StringUtils.equalsIgnoreCase(reportType, "AgedReceivables")
          || StringUtils.equalsIgnoreCase(reportType, "BalanceSheet") || StringUtils.equalsIgnoreCase(reportType, "CashFlow")
          || StringUtils.equalsIgnoreCase(reportType, "ClassSales") || StringUtils.equalsIgnoreCase(reportType, "CustomerIncome")
          || StringUtils.equalsIgnoreCase(reportType, "DepartmentSales") || StringUtils.equalsIgnoreCase(reportType, "ItemSales")
          || StringUtils.equalsIgnoreCase(reportType, "ProfitAndLoss") || StringUtils.equalsIgnoreCase(reportType, "VendorExpenses")) {
        // Customer is written just below for these types, so the flag is cleared. Otherwise the
        // check at the end of the input section would add a second Customer input.
        customerColumnSeen = false;
        sb.append(formatWithDefault(
            indent
                + "<input name=\"Customer\"                   desc=\"Filters report contents to include information for specified customers. This is a comma separated list (spaces omitted after/before separating comma) of one or more Customer IDs.\" %1$s/>"
                + "\r\n", customer));
        sb.append(formatWithDefault(
            indent + "<input name=\"Department\"                 desc=\"Filters report contents to include information for specified departments if so configured in the company file. This is a comma separated list (spaces omitted after/before separating comma) of one or more Department IDs.\" %1$s/>"
                + "\r\n", department));
      }
      if (StringUtils.equalsIgnoreCase(reportType, "AgedPayables") || StringUtils.equalsIgnoreCase(reportType, "BalanceSheet")
          || StringUtils.equalsIgnoreCase(reportType, "CashFlow") || StringUtils.equalsIgnoreCase(reportType, "CustomerBalance")
          || StringUtils.equalsIgnoreCase(reportType, "CustomerIncome") || StringUtils.equalsIgnoreCase(reportType, "ProfitAndLoss")
          || StringUtils.equalsIgnoreCase(reportType, "VendorBalance") || StringUtils.equalsIgnoreCase(reportType, "VendorExpenses")) {
        sb.append(formatWithDefault(
            indent
                + "<input name=\"Vendor\"                     desc=\"Filters report contents to include information for specified vendors. This is a comma separated list (spaces omitted after/before separating comma) of one or more Vendor IDs.\" %1$s/>"
                + "\r\n", vendor));
      }
      if (StringUtils.equalsIgnoreCase(reportType, "BalanceSheet") || StringUtils.equalsIgnoreCase(reportType, "CashFlow")
          || StringUtils.equalsIgnoreCase(reportType, "ClassSales") || StringUtils.equalsIgnoreCase(reportType, "CustomerIncome")
          || StringUtils.equalsIgnoreCase(reportType, "DepartmentSales") || StringUtils.equalsIgnoreCase(reportType, "ItemSales")
          || StringUtils.equalsIgnoreCase(reportType, "ProfitAndLoss") || StringUtils.equalsIgnoreCase(reportType, "VendorExpenses")) {
        sb.append(formatWithDefault(
            indent + "<input name=\"Class\"                      desc=\"Filters report contents to include information for specified classes if so configured in the company file. This is a comma separated list (spaces omitted after/before separating comma) of one or more Class IDs.\" %1$s/>"
                + "\r\n", classFilter));
      }
      // Item is written for ten of the fifteen types in this group. AgedReceivables,
      // CustomerSales, TrialBalance, VendorBalance and VendorExpenses do not get it.
      if (StringUtils.equalsIgnoreCase(reportType, "AgedPayables") || StringUtils.equalsIgnoreCase(reportType, "BalanceSheet")
          || StringUtils.equalsIgnoreCase(reportType, "CashFlow") || StringUtils.equalsIgnoreCase(reportType, "ClassSales")
          || StringUtils.equalsIgnoreCase(reportType, "CustomerBalance") || StringUtils.equalsIgnoreCase(reportType, "CustomerIncome")
          || StringUtils.equalsIgnoreCase(reportType, "DepartmentSales") || StringUtils.equalsIgnoreCase(reportType, "ItemSales")
          || StringUtils.equalsIgnoreCase(reportType, "InventoryValuationSummary") || StringUtils.equalsIgnoreCase(reportType, "ProfitAndLoss")) {
        sb.append(formatWithDefault(
            indent + "<input name=\"Item\"                       desc=\"Filters report contents to include information for specified items. This is a comma separated list (spaces omitted after/before separating comma) of one or more Item IDs.\" %1$s/>"
                + "\r\n", item));
      }
      if (StringUtils.equalsIgnoreCase(reportType, "CustomerIncome")) {
        sb.append(formatWithDefault(
            indent + "<input name=\"Term\"                       desc=\"Filters report contents to include information for specified term or terms supplied. This is a comma separated list (spaces omitted after/before separating comma) of one or more Term IDs.\" %1$s/>"
                + "\r\n", term));
      }
      // SummarizeColumnsBy goes to every type in this group except AgedReceivables and
      // BalanceSheet.
      if (StringUtils.equalsIgnoreCase(reportType, "CustomerIncome") || StringUtils.equalsIgnoreCase(reportType, "CustomerBalance")
          || StringUtils.equalsIgnoreCase(reportType, "CustomerSales") || StringUtils.equalsIgnoreCase(reportType, "VendorExpenses")
          || StringUtils.equalsIgnoreCase(reportType, "InventoryValuationSummary") || StringUtils.equalsIgnoreCase(reportType, "ProfitAndLoss")
          || StringUtils.equalsIgnoreCase(reportType, "ClassSales") || StringUtils.equalsIgnoreCase(reportType, "DepartmentSales")
          || StringUtils.equalsIgnoreCase(reportType, "ItemSales") || StringUtils.equalsIgnoreCase(reportType, "CashFlow")
          || StringUtils.equalsIgnoreCase(reportType, "TrialBalance") || StringUtils.equalsIgnoreCase(reportType, "VendorBalance")
          || StringUtils.equalsIgnoreCase(reportType, "AgedPayables")) {
        sb.append(formatWithDefault(
            indent
                + "<input name=\"SummarizeColumnsBy\"         desc=\"The criteria by which to group the report results.\" values=\"Total,Month,Week,Days,Quarter,Year,Customers,Vendors,Classes,Departments,Employees,ProductsAndServices\" %1$s/>"
                + "\r\n", summarizeColumnsBy));
      }
      // Within this group, only ItemSales gets due-date inputs. The detail aging branch below
      // writes them for its four types as well.
      if (StringUtils.equalsIgnoreCase(reportType, "ItemSales")) {
        sb.append(formatWithDefault(
            indent + "<input name=\"StartDueDate\"               desc=\"The startdate of which receivables are due. StartDueDate must be less than EndDueDate.\" %1$s/>"
                + "\r\n", startDueDate));
        sb.append(formatWithDefault(
            indent + "<input name=\"EndDueDate\"                 desc=\"The enddate in which receivables are due. EndDueDate must be greater than StartDueDate.\" %1$s/>"
                + "\r\n", endDueDate));
      }
      // AgingMethod and NumPeriods apply to the two summary aging types. Traced through this
      // group, AgedReceivables ends with only DateMacro, ReportDate, Customer, Department,
      // AgingMethod and NumPeriods.
      if (StringUtils.equalsIgnoreCase(reportType, "AgedPayables") || StringUtils.equalsIgnoreCase(reportType, "AgedReceivables")) {
        sb.append(formatWithDefault(
            indent + "<input name=\"AgingMethod\"                desc=\"The date upon which aging is determined.\" values=\"Report_Date,Current\" %1$s/>"
                + "\r\n", agingMethod));
        sb.append(formatWithDefault(
            indent + "<input name=\"NumPeriods\"                 desc=\"The number of periods to be shown in the report.\" %1$s/>" + "\r\n",
            numPeriods));
      }
      if (StringUtils.equalsIgnoreCase(reportType, "CustomerBalance")) {
        sb.append(formatWithDefault(
            indent + "<input name=\"ARPaid\"                     desc=\"The accounts receivable paid status.\" values=\"All,Paid,Unpaid\" %1$s/>"
                + "\r\n", arPaid));
      }
      if (StringUtils.equalsIgnoreCase(reportType, "VendorBalance")) {
        sb.append(formatWithDefault(
            indent + "<input name=\"APPaid\"                     desc=\"The status of the balance.\" values=\"Paid,Unpaid,All\"  %1$s/>" + "\r\n",
            apPaid));
      }
      // IncludeUnrealizedGainOrLoss is written here for ProfitAndLoss and BalanceSheet. Among the
      // detail types, only ProfitAndLossDetail gets it.
      if (StringUtils.equalsIgnoreCase(reportType, "ProfitAndLoss") || StringUtils.equalsIgnoreCase(reportType, "BalanceSheet")) {
        sb.append(formatWithDefault(
            indent
                + "<input name=\"IncludeUnrealizedGainOrLoss\" desc=\"Specifies whether unrealized gain and losses are included in the report. Supported Values: true, false. Supported in Canada based account.\" %1$s/>"
                + "\r\n", includeUnrealizedGainOrLoss));
      }
    } else if (StringUtils.equalsIgnoreCase(reportType, "AgedPayableDetail") || StringUtils.equalsIgnoreCase(reportType, "AgedReceivableDetail")
        || StringUtils.equalsIgnoreCase(reportType, "VendorBalanceDetail") || StringUtils.equalsIgnoreCase(reportType, "CustomerBalanceDetail")) {
      // In the detail aging group, all four types get StartDueDate, EndDueDate and ReportDate, and
      // the nested chain adds the inputs for each type. None of these types gets a StartDate or
      // EndDate input, even though requestData may carry the fallback range.
      sb.append(formatWithDefault(
          indent + "<input name=\"StartDueDate\"               desc=\"The startdate of which receivables are due. StartDueDate must be less than EndDueDate.\" %1$s/>"
              + "\r\n", startDueDate));
      sb.append(formatWithDefault(
          indent + "<input name=\"EndDueDate\"                 desc=\"The enddate in which receivables are due. EndDueDate must be greater than StartDueDate.\" %1$s/>"
              + "\r\n", endDueDate));
      sb.append(formatWithDefault(
          indent + "<input name=\"ReportDate\"                 desc=\"Start date to use for the report.\" %1$s/>" + "\r\n", reportDate));
      // VendorBalanceDetail gets no Customer input in this branch, so customerColumnSeen keeps the
      // value the column loop left.
      if (StringUtils.equalsIgnoreCase(reportType, "VendorBalanceDetail")) {
        sb.append(formatWithDefault(
            indent
                + "<input name=\"AccountingMethod\"           desc=\"The accounting method used in the report.\" values=\"Cash,Accrual\" %1$s/>"
                + "\r\n", accountingMethod));
        sb.append(formatWithDefault(
            indent
                + "<input name=\"APPaid\"                     desc=\"The status of the balance.\" values=\"Paid,Unpaid,All\"  %1$s/>" + "\r\n",
            apPaid));
        // DateMacro is written in this nested branch rather than at the start of the group. The
        // other three detail aging types therefore get no DateMacro input.
        sb.append(formatWithDefault(
            indent
                + "<input name=\"DateMacro\"                  desc=\"A predefined date range. Use this if you want the report to cover a standard report date range. Otherwise, use the StartDate and EndDate to cover an explicit range.\"  values=\"Today,Yesterday,This Week,This Week-to-date,Last Week,Last Week-to-date,Next Week,Next 4 Weeks,This Month,This Month-to-date,Last Month,Last Month-to-date,Next Month,This Fiscal Quarter,This Fiscal Year,This Fiscal Year-to-date,Last Fiscal Year,Last Fiscal Year-to-date,Next Fiscal Year\" %1$s/>"
                + "\r\n", dateMacro));
        sb.append(formatWithDefault(
            indent
                + "<input name=\"Department\"                 desc=\"Filters report contents to include information for specified departments if so configured in the company file. This is a comma separated list (spaces omitted after/before separating comma) of one or more Department IDs.\" %1$s/>"
                + "\r\n", department));
        // DueDateMacro offers the same range names as DateMacro, next to the StartDueDate and
        // EndDueDate inputs written at the start of this branch.
        sb.append(formatWithDefault(
            indent
                + "<input name=\"DueDateMacro\"               desc=\"A predefined date range. Use this if you want the report to cover a standard report date range. Otherwise, use the StartDate and EndDate to cover an explicit range.\"  values=\"Today,Yesterday,This Week,This Week-to-date,Last Week,Last Week-to-date,Next Week,Next 4 Weeks,This Month,This Month-to-date,Last Month,Last Month-to-date,Next Month,This Fiscal Quarter,This Fiscal Year,This Fiscal Year-to-date,Last Fiscal Year,Last Fiscal Year-to-date,Next Fiscal Year\" %1$s/>"
                + "\r\n", dueDateMacro));
        sb.append(formatWithDefault(
            indent + "<input name=\"SortBy\"                     desc=\"The column type used in sorting report rows. Specify one of the Columns from the Columns input.\" %1$s/>"
                + "\r\n", sortBy));
        sb.append(formatWithDefault(
            indent + "<input name=\"SortOrder\"                  desc=\"The sort ordering.\" values=\"ascend,descend\" %1$s/>" + "\r\n",
            sortOrder));
        sb.append(formatWithDefault(
            indent + "<input name=\"Term\"                       desc=\"Filters report contents to include information for specified term or terms supplied. This is a comma separated list (spaces omitted after/before separating comma) of one or more Term IDs.\" %1$s/>"
                + "\r\n", term));
        sb.append(formatWithDefault(
            indent
                + "<input name=\"Vendor\"                     desc=\"Filters report contents to include information for specified vendors. This is a comma separated list (spaces omitted after/before separating comma) of one or more Vendor IDs.\" %1$s/>"
                + "\r\n", vendor));
      } else if (StringUtils.equalsIgnoreCase(reportType, "CustomerBalanceDetail")) {
        // Customer is written below for this type, so the flag is cleared.
        customerColumnSeen = false;
        sb.append(formatWithDefault(
            indent + "<input name=\"AgingMethod\"                desc=\"The date upon which aging is determined.\" values=\"Report_Date,Current\" %1$s/>"
                + "\r\n", agingMethod));
        sb.append(formatWithDefault(
            indent + "<input name=\"ARPaid\"                     desc=\"The accounts receivable paid status.\" values=\"All,Paid,Unpaid\" %1$s/>"
                + "\r\n", arPaid));
        sb.append(formatWithDefault(
            indent
                + "<input name=\"Customer\"                   desc=\"Filters report contents to include information for specified customers. This is a comma separated list (spaces omitted after/before separating comma) of one or more Customer IDs.\" %1$s/>"
                + "\r\n", customer));
        sb.append(formatWithDefault(
            indent + "<input name=\"Department\"                 desc=\"Filters report contents to include information for specified departments if so configured in the company file. This is a comma separated list (spaces omitted after/before separating comma) of one or more Department IDs.\" %1$s/>"
                + "\r\n", department));
        sb.append(formatWithDefault(
            indent
                + "<input name=\"ShipVia\"                    desc=\"Filter by the shipping method as specified in Invoice's ShipMethodRef. This is the name of the shipping method.\" %1$s/>"
                + "\r\n", shipVia));
        sb.append(formatWithDefault(
            indent + "<input name=\"SortBy\"                     desc=\"The column type used in sorting report rows. Specify one of the Columns from the Columns input.\" %1$s/>"
                + "\r\n", sortBy));
        sb.append(formatWithDefault(
            indent + "<input name=\"SortOrder\"                  desc=\"The sort ordering.\" values=\"ascend,descend\" %1$s/>" + "\r\n",
            sortOrder));
        sb.append(formatWithDefault(
            indent + "<input name=\"Term\"                       desc=\"Filters report contents to include information for specified term or terms supplied. This is a comma separated list (spaces omitted after/before separating comma) of one or more Term IDs.\" %1$s/>"
                + "\r\n", term));
      } else if (StringUtils.equalsIgnoreCase(reportType, "AgedReceivableDetail")) {
        // AgedReceivableDetail writes its own Customer input below, so the flag is cleared here
        // too.
        customerColumnSeen = false;
        sb.append(formatWithDefault(
            indent + "<input name=\"AgingPeriod\"                desc=\"The number of days in the aging period.\" %1$s/>" + "\r\n",
            agingPeriod));
        sb.append(formatWithDefault(
            indent + "<input name=\"AgingMethod\"                desc=\"The date upon which aging is determined.\" values=\"Report_Date,Current\" %1$s/>"
                + "\r\n", agingMethod));
        sb.append(formatWithDefault(
            indent
                + "<input name=\"Customer\"                   desc=\"Filters report contents to include information for specified customers. This is a comma separated list (spaces omitted after/before separating comma) of one or more Customer IDs.\" %1$s/>"
                + "\r\n", customer));
        sb.append(formatWithDefault(
            indent + "<input name=\"NumPeriods\"                 desc=\"The number of periods to be shown in the report.\" %1$s/>" + "\r\n",
            numPeriods));
        sb.append(formatWithDefault(
            indent + "<input name=\"PastDue\"                    desc=\"Filters report contents based on minimum days past due.\" %1$s/>"
                + "\r\n", pastDue));
        sb.append(formatWithDefault(
            indent
                + "<input name=\"ShipVia\"                    desc=\"Filter by the shipping method as specified in Invoice's ShipMethodRef. This is the name of the shipping method.\" %1$s/>"
                + "\r\n", shipVia));
        sb.append(formatWithDefault(
            indent + "<input name=\"Term\"                       desc=\"Filters report contents to include information for specified term or terms supplied. This is a comma separated list (spaces omitted after/before separating comma) of one or more Term IDs.\" %1$s/>"
                + "\r\n", term));
      } else if (StringUtils.equalsIgnoreCase(reportType, "AgedPayableDetail")) {
        // AgedPayableDetail writes no Customer input. A Customer column in its metadata therefore
        // still leads to the trailing Customer input.
        sb.append(formatWithDefault(
            indent
                + "<input name=\"AccountingMethod\"           desc=\"The accounting method used in the report.\" values=\"Cash,Accrual\" %1$s/>"
                + "\r\n", accountingMethod));
        sb.append(formatWithDefault(
            indent + "<input name=\"AgingPeriod\"                desc=\"The number of days in the aging period.\" %1$s/>" + "\r\n",
            agingPeriod));
        sb.append(formatWithDefault(
            indent + "<input name=\"NumPeriods\"                 desc=\"The number of periods to be shown in the report.\" %1$s/>" + "\r\n",
            numPeriods));
        sb.append(formatWithDefault(
            indent + "<input name=\"PastDue\"                    desc=\"Filters report contents based on minimum days past due.\" %1$s/>"
                + "\r\n", pastDue));
        sb.append(formatWithDefault(
            indent
                + "<input name=\"ShipVia\"                    desc=\"Filter by the shipping method as specified in Invoice's ShipMethodRef. This is the name of the shipping method.\" %1$s/>"
                + "\r\n", shipVia));
        sb.append(formatWithDefault(
            indent + "<input name=\"Term\"                       desc=\"Filters report contents to include information for specified term or terms supplied. This is a comma separated list (spaces omitted after/before separating comma) of one or more Term IDs.\" %1$s/>"
                + "\r\n", term));
        sb.append(formatWithDefault(
            indent
                + "<input name=\"Vendor\"                     desc=\"Filters report contents to include information for specified vendors. This is a comma separated list (spaces omitted after/before separating comma) of one or more Vendor IDs.\" %1$s/>"
                + "\r\n", vendor));
      }
    } else if (StringUtils.equalsIgnoreCase(reportType, "ProfitAndLossDetail") || StringUtils.equalsIgnoreCase(reportType, "GeneralLedger")
        || StringUtils.equalsIgnoreCase(reportType, "TransactionList") || StringUtils.equalsIgnoreCase(reportType, "TransactionListByVendor")
        || StringUtils.equalsIgnoreCase(reportType, "TransactionListByCustomer")) {
      // In the transaction detail group, all five types share the date, accounting, sort,
      // Customer, Vendor, Class and Department inputs. The flag is cleared because Customer is
      // among them. The nested chain then adds account inputs for ProfitAndLossDetail and
      // GeneralLedger, and a long set of filters for the three TransactionList types.
      customerColumnSeen = false;
      sb.append(formatWithDefault(
          indent
              + "<input name=\"StartDate\"                  desc=\"The startdate of the report. StartDate must be less than EndDate.\" %1$s/>"
              + "\r\n", startDate));
      sb.append(formatWithDefault(
          indent + "<input name=\"EndDate\"                    desc=\"The enddate of the report. EndDate must be greater than StartDate.\" %1$s/>"
              + "\r\n", endDate));
      sb.append(formatWithDefault(
          indent
              + "<input name=\"DateMacro\"                  desc=\"A predefined date range. Use this if you want the report to cover a standard report date range. Otherwise, use the StartDate and EndDate to cover an explicit range.\"  values=\"Today,Yesterday,This Week,This Week-to-date,Last Week,Last Week-to-date,Next Week,Next 4 Weeks,This Month,This Month-to-date,Last Month,Last Month-to-date,Next Month,This Fiscal Quarter,This Fiscal Year,This Fiscal Year-to-date,Last Fiscal Year,Last Fiscal Year-to-date,Next Fiscal Year\" %1$s/>"
              + "\r\n", dateMacro));
      sb.append(formatWithDefault(
          indent
              + "<input name=\"AccountingMethod\"           desc=\"The accounting method used in the report.\" values=\"Cash,Accrual\" %1$s/>"
              + "\r\n", accountingMethod));
      sb.append(formatWithDefault(
          indent
              + "<input name=\"SourceAccountType\"          desc=\"Account type from which transactions are included in the report. This is a comma separated list (spaces omitted after/before separating comma) and may include: Bank,AccountsReceivable,OtherCurrentAsset,FixedAsset,OtherAsset,AccountsPayable,CreditCard,OtherCurrentLiability,LongTermLiability,Equity,Income,CostOfGoodsSold,Expense,OtherIncome,OtherExpense,NonPosting.\" %1$s/>"
              + "\r\n", sourceAccountType));
      sb.append(formatWithDefault(
          indent + "<input name=\"SortBy\"                     desc=\"The column type used in sorting report rows. Specify one of the Columns from the Columns input.\" %1$s/>"
              + "\r\n", sortBy));
      sb.append(formatWithDefault(
          indent + "<input name=\"SortOrder\"                  desc=\"The sort ordering.\" values=\"ascend,descend\" %1$s/>" + "\r\n",
          sortOrder));
      sb.append(formatWithDefault(
          indent
              + "<input name=\"Customer\"                   desc=\"Filters report contents to include information for specified customers. This is a comma separated list (spaces omitted after/before separating comma) of one or more Customer IDs.\" %1$s/>"
              + "\r\n", customer));
      sb.append(formatWithDefault(
          indent
              + "<input name=\"Vendor\"                     desc=\"Filters report contents to include information for specified vendors. This is a comma separated list (spaces omitted after/before separating comma) of one or more Vendor IDs.\" %1$s/>"
              + "\r\n", vendor));
      sb.append(formatWithDefault(
          indent + "<input name=\"Class\"                      desc=\"Filters report contents to include information for specified classes if so configured in the company file. This is a comma separated list (spaces omitted after/before separating comma) of one or more Class IDs.\" %1$s/>"
              + "\r\n", classFilter));
      sb.append(formatWithDefault(
          indent + "<input name=\"Department\"                 desc=\"Filters report contents to include information for specified departments if so configured in the company file. This is a comma separated list (spaces omitted after/before separating comma) of one or more Department IDs.\" %1$s/>"
              + "\r\n", department));
      if (StringUtils.equalsIgnoreCase(reportType, "ProfitAndLossDetail")) {
        // Account, AccountType, Employee, PaymentMethod and IncludeUnrealizedGainOrLoss are
        // written only for ProfitAndLossDetail within this group.
        sb.append(formatWithDefault(
            indent
                + "<input name=\"Account\"                    desc=\"Filters report contents to include information for specified accounts. This is a comma separated list (spaces omitted after/before separating comma) of one or more Item IDs.\" %1$s/>"
                + "\r\n", account));
        sb.append(formatWithDefault(
            indent
                + "<input name=\"AccountType\"                desc=\"Account type from which transactions are included in the report. This is a comma separated list (spaces omitted after/before separating comma) including: Bank, AccountsReceivable, OtherCurrentAsset, FixedAsset, OtherAsset, AccountsPayable, CreditCard, OtherCurrentLiability, LongTermLiability, Equity, Income, CostOfGoodsSold, Expense, OtherIncome, OtherExpense, NonPosting.\" %1$s/>"
                + "\r\n", accountType));
        sb.append(formatWithDefault(
            indent
                + "<input name=\"Employee\"                   desc=\"Filters report contents to include information for specified employees. This is a comma separated list (spaces omitted after/before separating comma) of one or more Item IDs.\" %1$s/>"
                + "\r\n", employee));
        sb.append(formatWithDefault(
            indent + "<input name=\"PaymentMethod\"              desc=\"Filter report contents based on payment method. This is a comma separated list (spaces omitted after/before separating comma) including: Cash, Check, Dinners Club, AmericanExpress, Discover, MasterCard, Visa.\" %1$s/>"
                + "\r\n", paymentMethod));
        sb.append(formatWithDefault(
            indent + "<input name=\"IncludeUnrealizedGainOrLoss\" desc=\"Specifies whether unrealized gain and losses are included in the report. Supported Values: true, false. Supported in Canada based account.\" %1$s/>"
                + "\r\n", includeUnrealizedGainOrLoss));
      } else if (StringUtils.equalsIgnoreCase(reportType, "GeneralLedger")) {
        // GeneralLedger adds Account, AccountType and SourceAccount here, and later also receives
        // the Locale and Indentation inputs.
        sb.append(formatWithDefault(
            indent
                + "<input name=\"Account\"                    desc=\"Filters report contents to include information for specified accounts. This is a comma separated list (spaces omitted after/before separating comma) of one or more Item IDs.\" %1$s/>"
                + "\r\n", account));
        sb.append(formatWithDefault(
            indent
                + "<input name=\"AccountType\"                desc=\"Account type from which transactions are included in the report. This is a comma separated list (spaces omitted after/before separating comma) including: Bank, AccountsReceivable, OtherCurrentAsset, FixedAsset, OtherAsset, AccountsPayable, CreditCard, OtherCurrentLiability, LongTermLiability, Equity, Income, CostOfGoodsSold, Expense, OtherIncome, OtherExpense, NonPosting.\" %1$s/>"
                + "\r\n", accountType));
        sb.append(formatWithDefault(
            indent
                + "<input name=\"SourceAccount\"              desc=\"Filters report contents to include information for specified accounts. This is a comma separated list (spaces omitted after/before separating comma) of one or more Account IDs.\" %1$s/>"
                + "\r\n", sourceAccount));
      } else if (StringUtils.equalsIgnoreCase(reportType, "TransactionList") || StringUtils.equalsIgnoreCase(reportType, "TransactionListByVendor")
          || StringUtils.equalsIgnoreCase(reportType, "TransactionListByCustomer")) {
        // The three TransactionList types get the widest set of inputs, including create, due and
        // modification date ranges with their macros. Those date defaults are the rewritten
        // values, which stay empty unless they were sent, since only StartDate and EndDate have
        // fallbacks.
        sb.append(formatWithDefault(
            indent + "<input name=\"APPaid\"                     desc=\"The status of the balance.\" values=\"Paid,Unpaid,All\"  %1$s/>" + "\r\n",
            apPaid));
        sb.append(formatWithDefault(
            indent
                + "<input name=\"ARPaid\"                     desc=\"The accounts receivable paid status.\" values=\"All,Paid,Unpaid\" %1$s/>"
                + "\r\n", arPaid));
        sb.append(formatWithDefault(
            indent
                + "<input name=\"BothAmount\"                 desc=\"Filters report contents to include information for specified transaction amount.\" %1$s/>"
                + "\r\n", bothAmount));
        sb.append(formatWithDefault(
            indent
                + "<input name=\"Cleared\"                    desc=\"Filters report contents to include information for specified check status.\" values=\"Cleared,Uncleared,Reconciled,Deposited\" %1$s/>"
                + "\r\n", cleared));
        sb.append(formatWithDefault(
            indent
                + "<input name=\"CreateDateMacro\"            desc=\"A predefined account create date range. Use this if you want the report to cover a standard date range when accounts were created. Otherwise, use the StartCreateDate and EndCreateDate to cover an explicit range.\"  values=\"Today,Yesterday,This Week,This Week-to-date,Last Week,Last Week-to-date,Next Week,Next 4 Weeks,This Month,This Month-to-date,Last Month,Last Month-to-date,Next Month,This Fiscal Quarter,This Fiscal Year,This Fiscal Year-to-date,Last Fiscal Year,Last Fiscal Year-to-date,Next Fiscal Year\" %1$s/>"
                + "\r\n", createDateMacro));
        sb.append(formatWithDefault(
            indent
                + "<input name=\"DocNum\"                     desc=\"Filters report contents to include information for specified transaction number, as found in the docnum parameter of the transaction object\" %1$s/>"
                + "\r\n", docNum));
        sb.append(formatWithDefault(
            indent
                + "<input name=\"DueDateMacro\"               desc=\"A predefined date range. Use this if you want the report to cover a standard report date range. Otherwise, use the StartDate and EndDate to cover an explicit range.\"  values=\"Today,Yesterday,This Week,This Week-to-date,Last Week,Last Week-to-date,Next Week,Next 4 Weeks,This Month,This Month-to-date,Last Month,Last Month-to-date,Next Month,This Fiscal Quarter,This Fiscal Year,This Fiscal Year-to-date,Last Fiscal Year,Last Fiscal Year-to-date,Next Fiscal Year\" %1$s/>"
                + "\r\n", dueDateMacro));
        sb.append(formatWithDefault(
            indent + "<input name=\"Item\"                       desc=\"Filters report contents to include information for specified items. This is a comma separated list (spaces omitted after/before separating comma) of one or more Item IDs.\" %1$s/>"
                + "\r\n", item));
        sb.append(formatWithDefault(
            indent + "<input name=\"Memo\"                       desc=\"Filters report contents to include information for specified memo. One or more comma separated memo IDs\" %1$s/>"
                + "\r\n", memo));
        sb.append(formatWithDefault(
            indent
                + "<input name=\"ModDateMacro\"               desc=\"A predefined report account modification date range. Use if you want the report to cover a standard report date range when accounts were modified; otherwise, use the StartModDate and EndModDate to cover an explicit report date range.\"  values=\"Today,Yesterday,This Week,This Week-to-date,Last Week,Last Week-to-date,Next Week,Next 4 Weeks,This Month,This Month-to-date,Last Month,Last Month-to-date,Next Month,This Fiscal Quarter,This Fiscal Year,This Fiscal Year-to-date,Last Fiscal Year,Last Fiscal Year-to-date,Next Fiscal Year\" %1$s/>"
                + "\r\n", modDateMacro));
        sb.append(formatWithDefault(
            indent + "<input name=\"PaymentMethod\"              desc=\"Filter report contents based on payment method. This is a comma separated list (spaces omitted after/before separating comma) including: Cash, Check, Dinners Club, AmericanExpress, Discover, MasterCard, Visa.\" %1$s/>"
                + "\r\n", paymentMethod));
        sb.append(formatWithDefault(
            indent
                + "<input name=\"Printed\"                    desc=\"Filters report contents based on whether checks are printed or not.\" values=\"All,Printed,To_be_printed\" %1$s/>"
                + "\r\n", printed));
        sb.append(formatWithDefault(
            indent
                + "<input name=\"StartCreateDate\"            desc=\"The startcreatedate of account creation to include in the report. StartCreateDate must be less than EndCreateDate.\" %1$s/>"
                + "\r\n", startCreateDate));
        sb.append(formatWithDefault(
            indent
                + "<input name=\"EndCreateDate\"              desc=\"The endcreatedate account creation to include in the report. EndCreateDate must be greater than StartCreateDate.\" %1$s/>"
                + "\r\n", endCreateDate));
        sb.append(formatWithDefault(
            indent + "<input name=\"StartDueDate\"               desc=\"The startdate of which receivables are due. StartDueDate must be less than EndDueDate.\" %1$s/>"
                + "\r\n", startDueDate));
        sb.append(formatWithDefault(
            indent + "<input name=\"EndDueDate\"                 desc=\"The enddate in which receivables are due. EndDueDate must be greater than StartDueDate.\" %1$s/>"
                + "\r\n", endDueDate));
        sb.append(formatWithDefault(
            indent + "<input name=\"StartModDate\"               desc=\"The startdate of which accounts were modified. StartModDate must be less than EndModDate.\" %1$s/>"
                + "\r\n", startModDate));
        sb.append(formatWithDefault(
            indent + "<input name=\"EndModDate\"                 desc=\"The enddate of which accounts were modified. EndModDate must be greater than StartModDate.\" %1$s/>"
                + "\r\n", endModDate));
        sb.append(formatWithDefault(
            indent + "<input name=\"Term\"                       desc=\"Filters report contents to include information for specified term or terms supplied. This is a comma separated list (spaces omitted after/before separating comma) of one or more Term IDs.\" %1$s/>"
                + "\r\n", term));
        // TransactionType lists its fixed choices in values. The default is the TransactionType
        // parameter as sent.
        sb.append(formatWithDefault(
            indent
                + "<input name=\"TransactionType\"            desc=\"Filters report based on transaction type.\" values=\"CreditCardCharge,Check,Invoice,ReceivePayment,JournalEntry,Bill,CreditCardCredit,VendorCredit,Credit,BillPaymentCheck,BillPaymentCreditCard,Charge,Transfer,Deposit,Statement,BillableCharge,TimeActivity,CashPurchase,SalesReceipt,CreditMemo,CreditRefund,Estimate,InventoryQuantityAdjustment,PurchaseOrder,GlobalTaxPayment,GlobalTaxAdjustment,Service Tax Refund,Service Tax Gross Adjustment,Service Tax Reversal,Service Tax Defer,Service Tax Partial Utilisation\" %1$s/>"
                + "\r\n", transactionType));
      }
    } else if (StringUtils.equalsIgnoreCase(reportType, "JournalReport")) {
      // JournalReport gets its own inputs here, Locale from the check after the chain, and
      // Indentation from the check after that.
      sb.append(formatWithDefault(
          indent
              + "<input name=\"DateMacro\"                  desc=\"A predefined date range. Use this if you want the report to cover a standard report date range. Otherwise, use the StartDate and EndDate to cover an explicit range.\"  values=\"Today,Yesterday,This Week,This Week-to-date,Last Week,Last Week-to-date,Next Week,Next 4 Weeks,This Month,This Month-to-date,Last Month,Last Month-to-date,Next Month,This Fiscal Quarter,This Fiscal Year,This Fiscal Year-to-date,Last Fiscal Year,Last Fiscal Year-to-date,Next Fiscal Year\" %1$s/>"
              + "\r\n", dateMacro));
      sb.append(formatWithDefault(
          indent
              + "<input name=\"JournalCode\"                desc=\"One or more comma separated journal codes. For example AN, BQ1, VT, and so on. Default is to include data for all journal codes.\" %1$s/>"
              + "\r\n", journalCode));
      sb.append(formatWithDefault(
          indent + "<input name=\"SortBy\"                     desc=\"The column type used in sorting report rows. Specify one of the Columns from the Columns input.\" %1$s/>"
              + "\r\n", sortBy));
      sb.append(formatWithDefault(
          indent + "<input name=\"SortOrder\"                  desc=\"The sort ordering.\" values=\"ascend,descend\" %1$s/>" + "\r\n",
          sortOrder));
      sb.append(formatWithDefault(
          indent + "<input name=\"StartDate\"                  desc=\"The startdate of the report. StartDate must be less than EndDate.\" %1$s/>"
              + "\r\n", startDate));
      sb.append(formatWithDefault(
          indent + "<input name=\"EndDate\"                    desc=\"The enddate of the report. EndDate must be greater than StartDate.\" %1$s/>"
              + "\r\n", endDate));
    } else if (StringUtils.equalsIgnoreCase(reportType, "InventoryValuationDetail")) {
      // the date inputs here show the raw values the user supplied
      sb.append(formatWithDefault(
          indent
              + "<input name=\"DateMacro\"                  desc=\"A predefined date range. Use this if you want the report to cover a standard report date range. Otherwise, use the StartDate and EndDate to cover an explicit range.\"  values=\"Today,Yesterday,This Week,This Week-to-date,Last Week,Last Week-to-date,Next Week,Next 4 Weeks,This Month,This Month-to-date,Last Month,Last Month-to-date,Next Month,This Fiscal Quarter,This Fiscal Year,This Fiscal Year-to-date,Last Fiscal Year,Last Fiscal Year-to-date,Next Fiscal Year\" %1$s/>"
              + "\r\n", dateMacro));
      // These two defaults are read from serviceContext as sent. The rewritten StartDate and
      // EndDate, and the fallback range, therefore never appear as defaults for this type; a blank
      // parameter becomes the empty string and no default is written.
      sb.append(formatWithDefault(
          indent + "<input name=\"StartDate\"                  desc=\"The startdate of the report. StartDate must be less than EndDate.\" %1$s/>"
              + "\r\n", StringUtils.defaultIfEmpty(serviceContext.getParam("StartDate"), "")));
      sb.append(formatWithDefault(
          indent + "<input name=\"EndDate\"                    desc=\"The enddate of the report. EndDate must be greater than StartDate.\" %1$s/>"
              + "\r\n", StringUtils.defaultIfEmpty(serviceContext.getParam("EndDate"), "")));
      // The service date inputs likewise show the raw values, which were also copied into
      // requestData before the report ran.
      sb.append(formatWithDefault(
          indent
              + "<input name=\"SvcDateMacro\"               desc=\"A predefined date range. Use this if you want the report to cover a standard report date range. Otherwise, use the SvcStartDate and SvcEndDate to cover an explicit range.\"  values=\"Today,Yesterday,This Week,This Week-to-date,Last Week,Last Week-to-date,Next Week,Next 4 Weeks,This Month,This Month-to-date,Last Month,Last Month-to-date,Next Month,This Fiscal Quarter,This Fiscal Year,This Fiscal Year-to-date,Last Fiscal Year,Last Fiscal Year-to-date,Next Fiscal Year\" %1$s/>"
              + "\r\n", StringUtils.defaultIfEmpty(serviceContext.getParam("SvcDateMacro"), "")));
      sb.append(formatWithDefault(
          indent + "<input name=\"SvcStartDate\"               desc=\"The Svc StartDate of the report. SvcStartDate must be less than SvcEndDate.\" %1$s/>"
              + "\r\n", StringUtils.defaultIfEmpty(serviceContext.getParam("SvcStartDate"), "")));
      sb.append(formatWithDefault(
          indent + "<input name=\"SvcEndDate\"                 desc=\"The Svc EndDate of the report. SvcEndDate must be greater than SvcStartDate.\" %1$s/>"
              + "\r\n", StringUtils.defaultIfEmpty(serviceContext.getParam("SvcEndDate"), "")));
    } else if (StringUtils.equalsIgnoreCase(reportType, "TaxSummary")) {
      // TaxSummary inputs. This type also receives the Indentation input from the later check.
      sb.append(formatWithDefault(
          indent
              + "<input name=\"TaxAgencyId\"                 desc=\"The ID of the Tax Agency for which to generate the report. Read the TaxAgency entity to get valid values for this field.\" %1$s/>"
              + "\r\n", taxAgencyId));
      sb.append(formatWithDefault(
          indent
              + "<input name=\"AccountingMethod\"           desc=\"The accounting method used in the report.\" values=\"Cash,Accrual\" %1$s/>"
              + "\r\n", accountingMethod));
      sb.append(formatWithDefault(
          indent
              + "<input name=\"DateMacro\"                  desc=\"A predefined date range. Use this if you want the report to cover a standard report date range. Otherwise, use the StartDate and EndDate to cover an explicit range.\"  values=\"Today,Yesterday,This Week,This Week-to-date,Last Week,Last Week-to-date,Next Week,Next 4 Weeks,This Month,This Month-to-date,Last Month,Last Month-to-date,Next Month,This Fiscal Quarter,This Fiscal Year,This Fiscal Year-to-date,Last Fiscal Year,Last Fiscal Year-to-date,Next Fiscal Year\" %1$s/>"
              + "\r\n", dateMacro));
      sb.append(formatWithDefault(
          indent + "<input name=\"StartDate\"                  desc=\"The startdate of the report. StartDate must be less than EndDate.\" %1$s/>"
              + "\r\n", startDate));
      sb.append(formatWithDefault(
          indent + "<input name=\"EndDate\"                    desc=\"The enddate of the report. EndDate must be greater than StartDate.\" %1$s/>"
              + "\r\n", endDate));
    } else if (StringUtils.equalsIgnoreCase(reportType, "AccountList")) {
      // AccountList offers three separate ranges: report, modification and creation dates, each
      // with a macro and explicit start and end inputs. Only StartDate and EndDate can carry
      // fallback defaults.
      sb.append(formatWithDefault(
          indent
              + "<input name=\"AccountType\"                desc=\"Account type from which transactions are included in the report. This is a comma separated list (spaces omitted after/before separating comma) including: Bank, AccountsReceivable, OtherCurrentAsset, FixedAsset, OtherAsset, AccountsPayable, CreditCard, OtherCurrentLiability, LongTermLiability, Equity, Income, CostOfGoodsSold, Expense, OtherIncome, OtherExpense, NonPosting.\" %1$s/>"
              + "\r\n", accountType));
      sb.append(formatWithDefault(
          indent
              + "<input name=\"AccountStatus\"              desc=\"The account status. Supported values include: Deleted, Not_Deleted.\" values=\"Deleted,Not_Deleted\" %1$s/>"
              + "\r\n", accountStatus));
      sb.append(formatWithDefault(
          indent
              + "<input name=\"DateMacro\"                  desc=\"A predefined date range. Use this if you want the report to cover a standard report date range. Otherwise, use the StartDate and EndDate to cover an explicit range.\"  values=\"Today,Yesterday,This Week,This Week-to-date,Last Week,Last Week-to-date,Next Week,Next 4 Weeks,This Month,This Month-to-date,Last Month,Last Month-to-date,Next Month,This Fiscal Quarter,This Fiscal Year,This Fiscal Year-to-date,Last Fiscal Year,Last Fiscal Year-to-date,Next Fiscal Year\" %1$s/>"
              + "\r\n", dateMacro));
      sb.append(formatWithDefault(
          indent
              + "<input name=\"StartDate\"                  desc=\"The startdate of the report. StartDate must be less than EndDate.\" %1$s/>"
              + "\r\n", startDate));
      sb.append(formatWithDefault(
          indent
              + "<input name=\"EndDate\"                    desc=\"The enddate of the report. EndDate must be greater than StartDate.\" %1$s/>"
              + "\r\n", endDate));
      sb.append(formatWithDefault(
          indent
              + "<input name=\"ModDateMacro\"               desc=\"A predefined report account modification date range. Use if you want the report to cover a standard report date range when accounts were modified; otherwise, use the StartModDate and EndModDate to cover an explicit report date range.\"  values=\"Today,Yesterday,This Week,This Week-to-date,Last Week,Last Week-to-date,Next Week,Next 4 Weeks,This Month,This Month-to-date,Last Month,Last Month-to-date,Next Month,This Fiscal Quarter,This Fiscal Year,This Fiscal Year-to-date,Last Fiscal Year,Last Fiscal Year-to-date,Next Fiscal Year\" %1$s/>"
              + "\r\n", modDateMacro));
      sb.append(formatWithDefault(
          indent
              + "<input name=\"StartModDate\"               desc=\"The startdate of which accounts were modified. StartModDate must be less than EndModDate.\" %1$s/>"
              + "\r\n", startModDate));
      sb.append(formatWithDefault(
          indent
              + "<input name=\"EndModDate\"                 desc=\"The enddate of which accounts were modified. EndModDate must be greater than StartModDate.\" %1$s/>"
              + "\r\n", endModDate));
      sb.append(formatWithDefault(
          indent
              + "<input name=\"CreateDateMacro\"            desc=\"A predefined account create date range. Use this if you want the report to cover a standard date range when accounts were created. Otherwise, use the StartCreateDate and EndCreateDate to cover an explicit range.\"  values=\"Today,Yesterday,This Week,This Week-to-date,Last Week,Last Week-to-date,Next Week,Next 4 Weeks,This Month,This Month-to-date,Last Month,Last Month-to-date,Next Month,This Fiscal Quarter,This Fiscal Year,This Fiscal Year-to-date,Last Fiscal Year,Last Fiscal Year-to-date,Next Fiscal Year\" %1$s/>"
              + "\r\n", createDateMacro));
      sb.append(formatWithDefault(
          indent
              + "<input name=\"StartCreateDate\"            desc=\"The startcreatedate of account creation to include in the report. StartCreateDate must be less than EndCreateDate.\" %1$s/>"
              + "\r\n", startCreateDate));
      sb.append(formatWithDefault(
          indent
              + "<input name=\"EndCreateDate\"              desc=\"The endcreatedate account creation to include in the report. EndCreateDate must be greater than StartCreateDate.\" %1$s/>"
              + "\r\n", endCreateDate));
      sb.append(formatWithDefault(
          indent + "<input name=\"SortBy\"                     desc=\"The column type used in sorting report rows. Specify one of the Columns from the Columns input.\" %1$s/>"
              + "\r\n", sortBy));
      sb.append(formatWithDefault(
          indent + "<input name=\"SortOrder\"                  desc=\"The sort ordering.\" values=\"ascend,descend\" %1$s/>" + "\r\n",
          sortOrder));
    } else if (StringUtils.equalsIgnoreCase(reportType, "BalanceSheetDetail")) {
      // BalanceSheetDetail writes its own Customer input below, so the flag is cleared.
      customerColumnSeen = false;
      sb.append(formatWithDefault(
          indent
              + "<input name=\"DateMacro\"                  desc=\"A predefined date range. Use this if you want the report to cover a standard report date range. Otherwise, use the StartDate and EndDate to cover an explicit range.\"  values=\"Today,Yesterday,This Week,This Week-to-date,Last Week,Last Week-to-date,Next Week,Next 4 Weeks,This Month,This Month-to-date,Last Month,Last Month-to-date,Next Month,This Fiscal Quarter,This Fiscal Year,This Fiscal Year-to-date,Last Fiscal Year,Last Fiscal Year-to-date,Next Fiscal Year\" %1$s/>"
              + "\r\n", dateMacro));
      sb.append(formatWithDefault(
          indent + "<input name=\"StartDate\"                  desc=\"The startdate of the report. StartDate must be less than EndDate.\" %1$s/>"
              + "\r\n", startDate));
      sb.append(formatWithDefault(
          indent + "<input name=\"EndDate\"                    desc=\"The enddate of the report. EndDate must be greater than StartDate.\" %1$s/>"
              + "\r\n", endDate));
      sb.append(formatWithDefault(
          indent + "<input name=\"SortBy\"                     desc=\"The column type used in sorting report rows. Specify one of the Columns from the Columns input.\" %1$s/>"
              + "\r\n", sortBy));
      sb.append(formatWithDefault(
          indent + "<input name=\"SortOrder\"                  desc=\"The sort ordering.\" values=\"ascend,descend\" %1$s/>" + "\r\n",
          sortOrder));
      sb.append(formatWithDefault(
          indent
              + "<input name=\"Customer\"                   desc=\"Filters report contents to include information for specified customers. This is a comma separated list (spaces omitted after/before separating comma) of one or more Customer IDs.\" %1$s/>"
              + "\r\n", customer));
      sb.append(formatWithDefault(
          indent
              + "<input name=\"Vendor\"                     desc=\"Filters report contents to include information for specified vendors. This is a comma separated list (spaces omitted after/before separating comma) of one or more Vendor IDs.\" %1$s/>"
              + "\r\n", vendor));

      sb.append(formatWithDefault(
          indent
              + "<input name=\"Class\"                      desc=\"Filters report contents to include information for specified classes if so configured in the company file. This is a comma separated list (spaces omitted after/before separating comma) of one or more Class IDs.\" %1$s/>"
              + "\r\n", classFilter));
      sb.append(formatWithDefault(
          indent + "<input name=\"Department\"                 desc=\"Filters report contents to include information for specified departments if so configured in the company file. This is a comma separated list (spaces omitted after/before separating comma) of one or more Department IDs.\" %1$s/>"
              + "\r\n", department));
    }

    // This check is separate from the chain above. TransactionListWithSplits matches none of that
    // chain's branches, so these lines are its only type-specific inputs.
    if (StringUtils.equalsIgnoreCase(reportType, "TransactionListWithSplits")) {
      sb.append(formatWithDefault(
          indent
              + "<input name=\"DateMacro\"                  desc=\"A predefined date range. Use this if you want the report to cover a standard report date range. Otherwise, use the StartDate and EndDate to cover an explicit range.\"  values=\"Today,Yesterday,This Week,This Week-to-date,Last Week,Last Week-to-date,Next Week,Next 4 Weeks,This Month,This Month-to-date,Last Month,Last Month-to-date,Next Month,This Fiscal Quarter,This Fiscal Year,This Fiscal Year-to-date,Last Fiscal Year,Last Fiscal Year-to-date,Next Fiscal Year\" %1$s/>"
              + "\r\n", dateMacro));
      sb.append(formatWithDefault(
          indent + "<input name=\"StartDate\"                  desc=\"The startdate of the report. StartDate must be less than EndDate.\" %1$s/>"
              + "\r\n", startDate));
      sb.append(formatWithDefault(
          indent + "<input name=\"EndDate\"                    desc=\"The enddate of the report. EndDate must be greater than StartDate.\" %1$s/>"
              + "\r\n", endDate));
      sb.append(formatWithDefault(
          indent + "<input name=\"SourceAccountType\"          desc=\"Account type from which transactions are included in the report. This is a comma separated list (spaces omitted after/before separating comma) and may include: Bank,AccountsReceivable,OtherCurrentAsset,FixedAsset,OtherAsset,AccountsPayable,CreditCard,OtherCurrentLiability,LongTermLiability,Equity,Income,CostOfGoodsSold,Expense,OtherIncome,OtherExpense,NonPosting.\" %1$s/>"
              + "\r\n", sourceAccountType));
      sb.append(formatWithDefault(
          indent + "<input name=\"SortBy\"                     desc=\"The column type used in sorting report rows. Specify one of the Columns from the Columns input.\" %1$s/>"
              + "\r\n", sortBy));
      sb.append(formatWithDefault(
          indent + "<input name=\"SortOrder\"                  desc=\"The sort ordering.\" values=\"ascend,descend\" %1$s/>" + "\r\n",
          sortOrder));
      sb.append(formatWithDefault(
          indent + "<input name=\"DocNum\"                     desc=\"Filters report contents to include information for specified transaction number, as found in the docnum parameter of the transaction object\" %1$s/>"
              + "\r\n", docNum));
      sb.append(formatWithDefault(
          indent + "<input name=\"PaymentMethod\"              desc=\"Filter report contents based on payment method. This is a comma separated list (spaces omitted after/before separating comma) including: Cash, Check, Dinners Club, AmericanExpress, Discover, MasterCard, Visa.\" %1$s/>"
              + "\r\n", paymentMethod));
      sb.append(formatWithDefault(
          indent + "<input name=\"TransactionType\"            desc=\"Filters report based on transaction type.\" values=\"CreditCardCharge,Check,Invoice,ReceivePayment,JournalEntry,Bill,CreditCardCredit,VendorCredit,Credit,BillPaymentCheck,BillPaymentCreditCard,Charge,Transfer,Deposit,Statement,BillableCharge,TimeActivity,CashPurchase,SalesReceipt,CreditMemo,CreditRefund,Estimate,InventoryQuantityAdjustment,PurchaseOrder,GlobalTaxPayment,GlobalTaxAdjustment,Service Tax Refund,Service Tax Gross Adjustment,Service Tax Reversal,Service Tax Defer,Service Tax Partial Utilisation\" %1$s/>"
              + "\r\n", transactionType));
    }

    // Locale is written for these three types. Its default shows the upper-cased value, for
    // example FR when fr was sent.
    if (StringUtils.equalsIgnoreCase(reportType, "GeneralLedger") || StringUtils.equalsIgnoreCase(reportType, "TrialBalance")
        || StringUtils.equalsIgnoreCase(reportType, "JournalReport")) {
      sb.append(formatWithDefault(
          indent
              + "<input name=\"Locale\"                     desc=\"Specify the Locale of the QBOnline Company you are running this report for. This is generally needed when calling GeneralLedger and TrailBalance reports for a French company. In that case, specify the locale as FR.\" %1$s/>"
              + "\r\n", locale));
    }

    // Indentation is written for the listed types. Its default is the Indentation parameter
    // exactly as sent.
    if (StringUtils.equalsIgnoreCase(reportType, "BalanceSheet") || StringUtils.equalsIgnoreCase(reportType, "BalanceSheetDetail")
        || StringUtils.equalsIgnoreCase(reportType, "ClassSales") || StringUtils.equalsIgnoreCase(reportType, "CashFlow")
        || StringUtils.equalsIgnoreCase(reportType, "TransactionList") || StringUtils.equalsIgnoreCase(reportType, "TransactionListByVendor")
        || StringUtils.equalsIgnoreCase(reportType, "TransactionListByCustomer") || StringUtils.equalsIgnoreCase(reportType, "VendorBalanceDetail")
        || StringUtils.equalsIgnoreCase(reportType, "JournalReport") || StringUtils.equalsIgnoreCase(reportType, "GeneralLedger")
        || StringUtils.equalsIgnoreCase(reportType, "AgedReceivableDetail") || StringUtils.equalsIgnoreCase(reportType, "AgedReceivables")
        || StringUtils.equalsIgnoreCase(reportType, "CustomerBalance") || StringUtils.equalsIgnoreCase(reportType, "CustomerBalanceDetail")
        || StringUtils.equalsIgnoreCase(reportType, "CustomerIncome") || StringUtils.equalsIgnoreCase(reportType, "CustomerSales")
        || StringUtils.equalsIgnoreCase(reportType, "ProfitAndLossDetail") || StringUtils.equalsIgnoreCase(reportType, "ProfitAndLoss")
        || StringUtils.equalsIgnoreCase(reportType, "AgedPayableDetail") || StringUtils.equalsIgnoreCase(reportType, "TaxSummary")) {
      sb.append(formatWithDefault(
          indent + "<input name=\"Indentation\"                desc=\"Add spaces at the start of values to visually identify totals and group values.\" %1$s/>"
              + "\r\n", indentation));
    }
    // Customer is added only when a Customer column was renamed and no branch wrote a Customer
    // input. For example, a CustomerBalance report whose metadata has a Customer column gets the
    // input here, because its checks in the first group do not write one.
    if (customerColumnSeen) {
      sb.append(formatWithDefault(
          indent
              + "<input name=\"Customer\"                   desc=\"Filters report contents to include information for specified customers. This is a comma separated list (spaces omitted after/before separating comma) of one or more Customer IDs.\" %1$s/>"
              + "\r\n", customer));
    }

    // This closes the info block. The rest of the output sets the table-level attributes and the
    // GET operation.
    sb.append("\r\n");
    sb.append("  </api:info>\r\n");
    sb.append("\r\n");

    // add the table specific parameters
    sb.append("  <!-- Table specific information -->\r\n");
    // The report type is written as an escaped reporttype setting, matching the value put into
    // requestData for this run.
    sb.append("  <api:set attr=\"reporttype\" value=\"").append(escapeAttributeValue(reportType, true)).append("\"/>\r\n");

    // Written only in JSON mode, matching the flag put into requestData before the report ran.
    if (useJson)
      sb.append("  <api:set attr=\"useJson\" value=\"true\" />").append("\r\n");

    // hasId appears only when the attribute loop wrote at least one companion _Id attribute, which
    // happens only outside JSON mode.
    if (hasId)
      sb.append("  <api:set attr=\"hasId\" value=\"true\" />").append("\r\n");
    sb.append("\r\n");

    sb.append("<!-- Operation definitions -->\r\n");
    // The GET operation holds the input settings, the report call and the per-column value
    // mappings.
    sb.append("<api:script method=\"GET\">\r\n");
    sb.append("\r\n");

    // When Columns or SummarizeColumnsBy was sent, it is fixed into the operation as an _input
    // setting. The operation then runs with the same values that produced the column list above.
    if (!StringUtils.isBlank(columns))
      sb.append("  <api:set attr=\"_input.Columns\" value=\"").append(escapeAttributeValue(columns, true)).append("\"/>\r\n");
    if (!StringUtils.isBlank(summarizeColumnsBy))
      sb.append("  <api:set attr=\"_input.SummarizeColumnsBy\" value=\"").append(escapeAttributeValue(summarizeColumnsBy, true))
          .append("\"/>\r\n");
    sb.append("  <api:call op=\"quickbooksonlineadoOnlineExecuteReport\">\r\n");

    // Outside JSON mode, each column gets a value mapping. This loop walks rows[0] again and
    // renames Customer the same way; the flag this sets has no effect, because the input section
    // is already written. It uses the name as reported, not the unique name from the attribute
    // loop.
    if (!useJson) {
      for (int i = 0; i < rows[0].count("columnname"); ++i) {
        String colName = rows[0].getValue("columnname", i);
        colName = renameCustomerColumn(colName);

        // rowgroup and rowtype take the value of the same name through def(), and rowid takes its
        // value through allownull(). Every other column takes the positional ColumnValue with a
        // 1-based index, so the third column, i = 2, maps to [ColumnValue3 | def()].
        if (StringUtils.equalsIgnoreCase(colName, "rowgroup") || StringUtils.equalsIgnoreCase(colName, "rowtype"))
          sb.append("    <api:set attr=\"").append(escapeAttributeValue(colName, true)).append("\" value=\"[")
              .append(escapeAttributeValue(colName, true)).append(" | def()]\" />\r\n");
        else {
          if (StringUtils.equalsIgnoreCase(colName, "rowid"))
            sb.append("    <api:set attr=\"").append(escapeAttributeValue(colName, true)).append("\" value=\"[")
                .append(escapeAttributeValue(colName, true)).append(" | allownull()]\" />\r\n");
          else {
            // don't escape [ColumnValue1 | def()] etc
            sb.append("    <api:set attr=\"").append(escapeAttributeValue(colName, true)).append("\" value=\"[ColumnValue").append((i + 1))
                .append(" | def()]\" />\r\n");
          }
        }
        // Companion ID mappings use the same five names as the attribute loop and read from
        // ColumnId with the same 1-based index. For example, a CustomerName column at i = 4
        // produces Customer_Id from [ColumnId5 | def()].
        if (StringUtils.equalsIgnoreCase(colName, "Transaction_Type") || StringUtils.equalsIgnoreCase(colName, "Name")
            || StringUtils.equalsIgnoreCase(colName, "Product_Service") || StringUtils.equalsIgnoreCase(colName, "CustomerName")
            || StringUtils.equalsIgnoreCase(colName, "Account")) {
          sb.append("    <api:set attr=\"").append(escapeAttributeValue(toBaseColumnName(colName) + "_Id", true)).append("\" value=\"[ColumnId")
              .append((i + 1)).append(" | def()]\" />\r\n");
        }
      }
    }

    // The push, the call, the operation script and the root element close in this order. The final
    // closing tag matches the root opened at the top.
    sb.append("    <api:push />\r\n");
    sb.append("  </api:call>\r\n");
    sb.append("</api:script>\r\n");
    sb.append("\r\n");

    // close the reportdefinition
    sb.append("</api:script>");

    // Exactly one destination is used: a file when WriteToFile is true, otherwise the supplied
    // stream, otherwise a Base64 copy in the filedata result.
    if (writeToFile) {
      // schemaFilepath already ends with the .rsd name built earlier, and that same path is
      // reported back in the schemafile result.
      SchemaFileWriter.write(context, sb.toString(), schemaFilepath, 2, false);
      context.setResult("schemafile", schemaFilepath);
    } else {
      String fileType = "";
      if (fileStream != null) {
        // write to the provided stream
        try {
          // The text is converted with StringUtils.toBytes and written in a single call. The
          // stream is neither flushed nor closed here, so whoever supplied it stays responsible
          // for it.
          fileStream.write(StringUtils.toBytes(sb.toString()));
        } catch (IOException e) {
          // The IOException is passed through ErrorUtils.wrap and thrown, so the result, columns
          // and finish steps that follow are skipped.
          throw ErrorUtils.wrap((Throwable) e);
        }
      } else {
        // With neither a file nor a stream, the whole script is returned Base64-encoded under
        // filedata.
        context.setResult("filedata", StringUtils.toBase64(sb.toString()));
      }
    }

    // set the result data
    context.setResult("result", "success");
    // columns reports the metadata column count, which does not include the companion _Id
    // attributes. Outside JSON mode, five columns including CustomerName report 5 while the schema
    // holds six attr lines.
    context.setResult("columns", rows[0].count("columnname") + "");

    // we're done!
    context.finish();
  }

  /**
   * Maps a column named Customer (compared with equalsIgnoreCase) to CustomerName and records the
   * match in customerColumnSeen; any other name comes back unchanged. The flag is set on every
   * matching call, including the calls from the second column loop.
   */
  private String renameCustomerColumn(String colName) {
    if (StringUtils.equalsIgnoreCase(colName, "Customer")) {
      customerColumnSeen = true;
      return "CustomerName";
    } else
      return colName;
  }

  /**
   * Reverses the rename, but only for building the companion ID name. CustomerName matches
   * Customername through equalsIgnoreCase and becomes Customer, giving Customer_Id. Account stays
   * Account, giving Account_Id.
   */
  private String toBaseColumnName(String colName) {
    if (StringUtils.equalsIgnoreCase(colName, "Customername"))
      return "Customer";

    return colName;
  }

  /**
   * Finds a name not yet in columnNames by appending 2, 3 and so on. The probe uses the
   * lower-cased name, while the returned value keeps the original case and is what the caller
   * stores. For example, with amount already stored, "amount" tests amount (found), then amount2
   * (absent), and returns amount2; a third amount returns amount3.
   */
  private String uniqueColumnName(Vector<String> columnNames, String name) {
    String test = name.toLowerCase();
    String postfix = "";
    int counter = 1;
    while (columnNames.contains(test + postfix)) {
      ++counter;
      postfix = counter + "";
    }
    return name + postfix;
  }

  @Override
  public String getSuffix() {
    // Returns an empty string on every call.
    return "";
  }

  /**
   * Fills the single %1$s slot in an input template with default="value" when the value is not
   * blank, and with nothing otherwise. A template ending in " %1$s/>" gives " default=\"Cash\"/>"
   * for Cash and " />" for an empty value. String.format reads any other percent sign in a
   * template as a format code, so templates must contain no other percent sign.
   */
  private String formatWithDefault(String format, String defaultValue) {
    String output = null;
    if (!StringUtils.isBlank(defaultValue)) {
      output = String.format(format, "default=\"" + defaultValue + "\"");
    } else {
      output = String.format(format, "");
    }
    return output;
  }

  /** prepares a value for use in an attribute, optionally escaping backslashes and square brackets */
  private String escapeAttributeValue(String value, boolean isEscapingBrackets) {
    // A blank value, including the empty string, comes back unchanged and is not XML-escaped.
    if (StringUtils.isBlank(value)) {
      return value;
    }
    // XML escaping runs first. Backslashes are then doubled before the brackets get their
    // backslash, so the added backslashes are not doubled again: [Total] becomes \[Total\], and
    // a\b becomes a\\b.
    String normal = StringUtils.xmlEscape(value);
    if (isEscapingBrackets) {
      return normal.replace("\\", "\\\\").replace("[", "\\[").replace("]", "\\]");
    } else {
      return normal;
    }
  }

}
