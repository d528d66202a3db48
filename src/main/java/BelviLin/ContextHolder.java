/*
 * Holds the state kept for one context and picks a scope context by name.
 */
package BelviLin;

class ContextHolder
{
	public boolean active;
	public boolean locked;
	public ScopeContext globalContext;
	public ScopeContext localContext;
	public SettingsStore config;
    public SchemaCache schema;
    public BaseConnection metadata;

	public static byte[] buffer = null;

	public ScopeContext contextFor(String scope)
	{
		// A case-insensitive "GLOBAL" picks globalContext; null or any other scope falls back to
		// localContext.
		return (scope != null && scope.equalsIgnoreCase("GLOBAL")) ? globalContext : localContext;
	}
}
