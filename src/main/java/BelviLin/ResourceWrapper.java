/*
 * Wraps a CoreEngine set up without validation, at depth 0, with empty namespace, prefix and
 * schema settings. Data and file events from the engine go to an optional callback, and
 * decodeString passes strings to the engine, rethrowing its checked exception as an unchecked one.
 */
package BelviLin;

public class ResourceWrapper
	implements ResourceEventListener
{
	private CoreEngine engine = null;
	private ResourceCallback listener = null;

	public ResourceWrapper()
	{
		this(( ResourceCallback) null );
	}


	public ResourceWrapper( ResourceCallback l )
	{
		this( l, (Object) null );
	}


	public ResourceWrapper( ResourceCallback l, Object arguments )
	{
		listener = l;

		try
		{
			// With no arguments given, the wrapper itself is passed as the engine's second
			// argument.
			engine = new CoreEngine(
				this, (arguments == null) ? this : arguments );
			// initializing stays true only while these setters run.
			engine.initializing = true;
			engine.setValidating( false );
            engine.setDepth(0);
            engine.setNamespace( "" );
            engine.setPrefix( "" );
            engine.setSchemaLocation( "" );
            engine.setTargetNamespace( "" );
            engine.setDefaultNamespace( "" );
		}
		catch ( EngineException e )
		{
		}
		engine.initializing = false;
	}


	public String decodeString(String str)
	{
		try
		{
			return engine.decode( str );
		}
		catch ( EngineException e )
		{
			throw new EngineRuntimeException( e );
		}
	}


	@Override
	public void onData( byte[] entityBody, String expression, String matchedPath,
		String currentPath, boolean[] matchedAttributes )
	{
        // With no callback supplied, events are dropped silently.
        if ( listener != null )
        {
            listener.onData(entityBody, expression, matchedPath, currentPath, matchedAttributes);
        }

	}


	@Override
	public void onFile( String fileName )
	{
        if ( listener != null )
        {
            listener.onFile( fileName );
        }

	}
}
