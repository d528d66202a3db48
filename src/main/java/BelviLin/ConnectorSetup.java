/*
 * Holds connector-wide configuration built once at class load: a shared settings map of connection
 * properties, a pipeline factory, and a table mapping upper-case operation names to handler
 * classes. createPipeline builds a fresh chain of view provider, subtree replacer and query
 * pipeline on each call. Both static blocks finish during class initialization, before any caller
 * can read the map or the table.
 */
package BelviLin;

import java.util.Hashtable;

public class ConnectorSetup {

    public static final SettingsMap settings = new SettingsMap();

    static {
       // Two patterns are registered in this order: a full timestamp with a zone suffix, then a
       // date with no time part.
       settings.set(ConnectionProperty.PreferredDateFormats, (Object) (new String[] {
				    "yyyy-MM-dd'T'HH:mm:sszzz",
				    "yyyy-MM-dd"}));

       settings.set(ConnectionProperty.UseOAuth, (Object) ("*")); 

       settings.set(ConnectionProperty.HasEmbeddedOAuthToken, (Object) (true));
      
       // Registers the class itself rather than an instance, unlike APICallLimit and
       // TableCapabilityErrorCustomizer below, which each get an object created here.
       settings.set(ConnectionProperty.EmbeddedCredentialProvider, (OAuthCredentialProvider.class));

       // Script resource names, one per report type, with the general CreateReportSchema script
       // last.
       settings.set(ConnectionProperty.CreateSchemaProcedures, (Object) (new String[] {
					"CreateAccountListReport.RSB","CreateAPAgingDetailReport.RSB","CreateAPAgingSummaryReport.RSB","CreateARAgingDetailReport.RSB","CreateARAgingSummaryReport.RSB","CreateBalanceSheetDetailReport.RSB","CreateBalanceSheetSummaryReport.RSB","CreateCustomerBalanceDetailReport.RSB","CreateCustomerBalanceReport.RSB","CreateCustomerIncomeReport.RSB","CreateCustomerSalesReport.RSB","CreateExpensesByVendorReport.RSB","CreateGeneralLedgerDetailReport.RSB","CreateInventoryValuationDetailReport.RSB","CreateInventoryValuationSummaryReport.RSB","CreateJournalReport.RSB","CreateProfitAndLossDetailReport.RSB","CreateProfitAndLossSummaryReport.RSB","CreateSalesByClassReport.RSB","CreateSalesByDepartmentReport.RSB","CreateSalesByProductReport.RSB","CreateStatementOfCashFlowReport.RSB","CreateTaxSummaryReport.RSB","CreateTransactionListReport.RSB","CreateTransactionListWithSplitsReport.RSB","CreateTrialBalanceReport.RSB","CreateVendorBalanceDetailReport.RSB","CreateVendorBalanceReport.RSB","CreateReportSchema.RSB"
				}));

       settings.set(ConnectionProperty.ReportTimeCheckColumn,(true));
      
       settings.set(ConnectionProperty.ReplicationSkipTables, (Object) (new String[] {"CompanyInfo","Preferences"}));

       settings.set(ConnectionProperty.ReplicationSupportDeleted,(true));
      
       settings.set(ConnectionProperty.ReplicationGetDeletedBuffer,( false));
      
       settings.set(ConnectionProperty.ServerSideFunctions,(Object) (new String[] {"COUNT"}));

       settings.set(ConnectionProperty.QueryEvaluation,( ServerSideCountAdapter.class));
      
       settings.set(ConnectionProperty.NormalizationOptions,(Object) (NormalizationOptionSet.parse("ReplaceOrLogicalOperatorWithInClause")));

       settings.set(ConnectionProperty.ClientPagingMode,(true));
      
       settings.set(ConnectionProperty.KeyProperties,(Object) (new String[] {"CompanyId"}));

       // The entry is a key=value string whose two sides are the same name.
       settings.set(ConnectionProperty.CustomizedSysTables,(Object) (new String[]{"SupportGetDeleted=SupportGetDeleted"}));

       settings.set(ConnectionProperty.CustomizedCapabilities,CapabilityCustomizer.class);
                  
       // These objects are created once during class initialization, so every reader of settings
       // gets the same ApiCallLimiter and TableOperationValidator instances.
       settings.set(ConnectionProperty.APICallLimit,(new ApiCallLimiter()));
       
       settings.set(ConnectionProperty.TableCapabilityErrorCustomizer,(new TableOperationValidator()));
       
       settings.set(ConnectionProperty.AssumeColumnsAreStandard,(true));

    }

    // Extended requests get one more stage wrapped around the standard pipeline.
    public static RequestPipeline createPipeline(final Connection2 connector, final RequestType requestType) {
        // Nothing is cached: each call constructs new LogicalViewProvider, SubtreeReplacer and
        // QueryPipeline objects bound to the given connector, passing null as the provider's
        // second argument.
        if (requestType == RequestType.EXTENDED) {
            LogicalViewProvider logicalViewProvider = new LogicalViewProvider(connector, null);
            SubtreeReplacer subtreeReplacer = new SubtreeReplacer(connector, logicalViewProvider);
            QueryPipeline requestPipeline = new QueryPipeline(connector, subtreeReplacer);
            
            return new ExtendedQueryPipeline(connector, requestPipeline);
        }
        // Any other request type, including null, gets the plain QueryPipeline.
        LogicalViewProvider logicalViewProvider = new LogicalViewProvider(connector, null);
        SubtreeReplacer subtreeReplacer = new SubtreeReplacer(connector, logicalViewProvider);
        return new QueryPipeline(connector, subtreeReplacer);
    }

    public static final Hashtable<String, Class> noClassMap = null;

    /**
     * Lookups are exact and case-sensitive, so a caller must pass a name in the upper-case form
     * used below. A missing name returns null, and a null name throws NullPointerException.
     */
    public static final Hashtable<String, Class> classByName = new Hashtable<String, Class>();

    static {
        // Each key shares one dotted prefix and ends in an operation name; the value is the
        // handler class registered for that operation.
        classByName.put("RSSBUS.QUICKBOOKSONLINEADOOPS.ONLINEADD",
                BatchRequest.class);
        classByName.put("RSSBUS.QUICKBOOKSONLINEADOOPS.ONLINEJSONADD",
                JsonAddOperation.class);
        classByName.put("RSSBUS.QUICKBOOKSONLINEADOOPS.ONLINEJSONUPDATE",
                JsonUpdateOperation.class);
        classByName.put("RSSBUS.QUICKBOOKSONLINEADOOPS.ONLINECREATEREPORTSCHEMA",
                CreateReportSchema.class);
        classByName.put("RSSBUS.QUICKBOOKSONLINEADOOPS.ONLINEREPORT",
                ReportTable.class);
        classByName.put("RSSBUS.QUICKBOOKSONLINEADOOPS.ONLINEDELETE",
                BatchDeleteOperation.class);
        classByName.put("RSSBUS.QUICKBOOKSONLINEADOOPS.GETDELETED",
                DeletedRecordsHandler.class);
        classByName.put("RSSBUS.QUICKBOOKSONLINEADOOPS.ONLINEEXECUTEREPORT",
                ReportRequestHandler.class);
        classByName.put("RSSBUS.QUICKBOOKSONLINEADOOPS.ONLINESEARCH",
                QuickBooksOnlineQuery.class);
        classByName.put("RSSBUS.QUICKBOOKSONLINEADOOPS.ONLINETESTCONNECTION",
                TestConnectionOperation.class);
        classByName.put("RSSBUS.QUICKBOOKSONLINEADOOPS.ONLINEUPDATE",
                BatchUpdateOperation.class);
        classByName.put("RSSBUS.QUICKBOOKSONLINEADOOPS.ONLINEEXECUTESTOREDPROCEDURE",
                OperationRequestHandler.class);
        classByName.put("RSSBUS.QUICKBOOKSONLINEADOOPS.ONLINEEXECUTEOAUTHOP",
                ConnectionInitializer.class);
        classByName.put("RSSBUS.QUICKBOOKSONLINEADOOPS.GETDELETEDASVIEW",
                DeletedRecordsView.class);
         classByName.put("RSSBUS.QUICKBOOKSONLINEADOOPS.LISTTABLES",
                 TableSchemaProvider.class);
        classByName.put("RSSBUS.QUICKBOOKSONLINEADOOPS.LISTCOLUMNS",
                TableSchemaBuilder.class);
        
    }

}
