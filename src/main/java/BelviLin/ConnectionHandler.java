/*
 * Wraps a MailSession and acts as its event receiver: the session is built with this object, and
 * each callback below relays its event unchanged to the MailEventListener given at construction,
 * or drops it when none was given. A checked EngineException from a property read is rethrown as
 * the unchecked EngineRuntimeException.
 */
package BelviLin;

public class ConnectionHandler implements ConnectionApi
{
	private MailSession connection = null;
	private MailEventListener listener = null;
	
	public ConnectionHandler()
	{
		this( null );
	}
	
	public ConnectionHandler( MailEventListener listener )
	{
		this( listener, null );
	}

    /**
     * The owner is handed to the session; null makes this handler the owner, which is what both
     * shorter constructors end up doing.
     */
    public ConnectionHandler( MailEventListener listener, Object owner )
    {
		this.listener = listener;
	    
		// Defaults are applied while initializing is true, and the flag is cleared afterwards; a
		// failure while applying them is ignored, leaving only the defaults set before it.
		try
		{
			connection = new MailSession( this, owner == null ? this : owner );

			// Apply the default property values while initializing.
			connection.initializing = true;
			connection.setLogRawData(false);
			connection.setStreaming(false);
			connection.setCompressed(false);
		}
		catch( EngineException ex )
		{
			// Do nothing.
		}

		connection.initializing = false;
    }
    
	

	/**
	 * Reads a named property from the session; lookup failures surface as EngineRuntimeException,
	 * so callers need no throws clause.
	 */
	public String getProperty( String property )
	{
		try
		{
			return connection.getProperty( property );
		}
		catch( EngineException ex )
		{
			throw new EngineRuntimeException( ex );
		}
	}
	
	@Override
	public void onAttachment( String name, String emailAddress, int index, String path )
	{
		// With no listener the event is discarded; the same null check guards each relay below.
		if(listener != null)
		{
			listener.onAttachment( name, emailAddress, index, path );
		}
	}

	@Override
	public void onHeader( String sender, String recipient, String subject )
	{
		if(listener != null)
		{
			listener.onHeader( sender, recipient, subject );
		}
	}

	@Override
	public void onEnd()
	{
		if(listener != null)
		{
			listener.onEnd();
		}
	}

	@Override
	public void onPart( String to, String name, int index, String path )
	{
		if(listener != null)
		{
			listener.onPart( to, name, index, path );
		}
	}

	@Override
	public void onMessage( int index, String message )
	{
		if(listener != null)
		{
			listener.onMessage( index, message );
		}
	}

	@Override
	public void onAddress( String name, String email )
	{
		if(listener != null)
		{
			listener.onAddress( name, email );
		}
	}

	@Override
	public void onInlineAttachment( String name, String emailAddress, String cid, String path )
	{
		if(listener != null)
		{
			listener.onInlineAttachment( name, emailAddress, cid, path );
		}
	}

	@Override
	public void onContent( String emailAddress, String cid, String path )
	{
		if(listener != null)
		{
			listener.onContent( emailAddress, cid, path );
		}
	}

	@Override
	public void onFile( String to, String name, String path )
	{
		if(listener != null)
		{
			listener.onFile( to, name, path );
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
	public void onEmbedded( String name, String emailAddress, String cid, String path )
	{
		if(listener != null)
		{
			listener.onEmbedded( name, emailAddress, cid, path );
		}
	}

	@Override
	public void onProgress( int pos, String page, int numAttachments, String folderPath, String url, String metadataFilePath, String messageFilePath, int error )
	{
		if(listener != null)
		{
			listener.onProgress( pos, page, numAttachments, folderPath, url, metadataFilePath, messageFilePath, error );
		}
	}

	
}
