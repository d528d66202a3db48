package BelviLin;

/** Connector settings of ConnectorSetup.settings. */
public enum ConnectionProperty {
	PreferredDateFormats, UseOAuth, HasEmbeddedOAuthToken, EmbeddedCredentialProvider, CreateSchemaProcedures, ReportTimeCheckColumn,
	ReplicationSkipTables, ReplicationSupportDeleted, ReplicationGetDeletedBuffer, ServerSideFunctions, QueryEvaluation, NormalizationOptions,
	ClientPagingMode, KeyProperties, CustomizedSysTables, CustomizedCapabilities, APICallLimit, TableCapabilityErrorCustomizer,
	AssumeColumnsAreStandard, AllowDateLiterals, ResetSchemaCacheOnDDL
}
