package BelviLin;

/** Embedded OAuth app credentials: an id and a secret, named per implementation. */
public interface CredentialsSource {
	default String getApiKey() { return getPrimaryKey(); }
	default String getApiSecret() { return getSecondaryKey(); }
	default String getPrimaryKey() { return ""; }
	default String getSecondaryKey() { return ""; }
}
