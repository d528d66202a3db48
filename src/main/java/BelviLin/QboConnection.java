/*
 * Wraps a ConnectionCore session and serves as its listener. Outgoing JSON or structured requests
 * go through send, and every session callback is forwarded as is to the optional
 * ConnectionEventHandler. A checked EngineException from the session is rethrown as
 * EngineRuntimeException, so callers handle only unchecked errors.
 */
package BelviLin;

public class QboConnection implements ConnectionListener
{
	private ConnectionCore session = null;
	private ConnectionEventHandler listener = null;
	
	public QboConnection()
	{
		this( null );
	}
	
	public QboConnection( ConnectionEventHandler eventListener )
	{
		this( eventListener, null );
	}

    /**
     * A null owner makes this object the session's owner, which is what the shorter constructors
     * pass.
     */
    public QboConnection( ConnectionEventHandler eventListener, Object owner )
    {
		listener = eventListener;
	    
		// Defaults are written under the initializing flag. The auth scheme, tokens, server,
		// callback URL and client credentials get empty strings; the connect and send timeouts,
		// auth mode and token expiry get zero; the timeout gets 60. An EngineException partway
		// through leaves the remaining defaults unset, and the flag is cleared either way.
		try
		{
			session = new ConnectionCore( this, owner == null ? this : owner );

			// Apply the default property values while initializing.
			session.initializing = true;
			session.setLogRawData(false);
			session.setAuthScheme("");
			session.setAccessToken("");
			session.setConnectTimeout(0);
			session.setSendTimeout(0);
			session.setServer("");
			session.setCallbackUrl("");
			session.setRefreshToken("");
			session.setAuthMode(0);
			session.setTimeout(60);
			session.setTokenExpiry(0L);
			session.setClientId("");
			session.setClientSecret("");
		}
		catch( EngineException ex )
		{
			// Do nothing.
		}

		session.initializing = false;
    }
    
	/**
	 * Sends a raw JSON string as one CommandMessage; sendRequest below instead builds the message
	 * from a command code, resource, headers and body.
	 */
	public void sendText( String jsonString )
	{
		try
		{
			session.send( new CommandMessage( jsonString ) );
		}
		catch( EngineException ex )
		{
			throw new EngineRuntimeException( ex );
		}
	}

	public void sendRequest( int command, String resource, String requestHeaders, String jsonData )
	{
		try
		{
			session.send( new CommandMessage( command, resource, requestHeaders, jsonData ) );
		}
		catch( EngineException ex )
		{
			throw new EngineRuntimeException( ex );
		}
	}

	public String getProperty( String name )
	{
		try
		{
			return session.getProperty( name );
		}
		catch( EngineException ex )
		{
			throw new EngineRuntimeException( ex );
		}
	}

	@Override
	public void onMessage( int messageType, String text )
	{
		// A null listener discards the event; each relay below uses the same check.
		if(listener != null)
		{
			listener.onMessage( messageType, text );
		}
	}

	@Override
	public void onAlert( String title, int type, String text )
	{
		if(listener != null)
		{
			listener.onAlert( title, type, text );
		}
	}

	@Override
	public void onError( int type, String text )
	{
		if(listener != null)
		{
			listener.onError( type, text );
		}
	}

	@Override
	public void onStateChange( int type )
	{
		if(listener != null)
		{
			listener.onStateChange( type );
		}
	}

	@Override
	public void onWarning( int type, String text )
	{
		if(listener != null)
		{
			listener.onWarning( type, text );
		}
	}

	@Override
	public void onUserInfo( String name, String email )
	{
		if(listener != null)
		{
			listener.onUserInfo( name, email );
		}
	}

	@Override
	public void onAuthorized( int status, String realmId, String scopeStr )
	{
		if(listener != null)
		{
			listener.onAuthorized( status, realmId, scopeStr );
		}
	}

	/**
	 * The cancel array is passed on by reference, so a value the listener writes into it is
	 * visible to the session that raised the event. With no listener it stays as the session set
	 * it.
	 */
	@Override
	public void onRedirect( String url, boolean[] cancel )
	{
		if(listener != null)
		{
			listener.onRedirect( url, cancel );
		}
	}

	@Override
	public void onRequest( String method, String path, String queryParams, String requestHeaders, String requestBody, boolean bReplaceVars )
	{
		if(listener != null)
		{
			listener.onRequest( method, path, queryParams, requestHeaders, requestBody, bReplaceVars );
		}
	}

	/**
	 * saveAsFile works the same way: the listener can set its element to answer the session.
	 */
	@Override
	public void onResponseData( byte[] responseBody, String filename, String extra, String contentType, boolean[] saveAsFile )
	{
		if(listener != null)
		{
			listener.onResponseData( responseBody, filename, extra, contentType, saveAsFile );
		}
	}

	@Override
	public void onJson( String json )
	{
		if(listener != null)
		{
			listener.onJson( json );
		}
	}

	@Override
	public void onBufferSize( int dataBufSize )
	{
		if(listener != null)
		{
			listener.onBufferSize( dataBufSize );
		}
	}

	@Override
	public void onRequestSent( String requestType, int httpVerb, String requestPath )
	{
		if(listener != null)
		{
			listener.onRequestSent( requestType, httpVerb, requestPath );
		}
	}

	@Override
	public void onTransfer( int httpStatus, long folderId, int depth, byte[] acl )
	{
		if(listener != null)
		{
			listener.onTransfer( httpStatus, folderId, depth, acl );
		}
	}

	
}
