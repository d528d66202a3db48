/*
 * Downloads a transaction as a PDF. It checks TxnId and TxnType, builds the request URL from a
 * base host, the realm id, the type and the id, and sends an authorized request that accepts
 * application/pdf. A DownloadFolder saves the bytes to a file and reports its path, a
 * caller-supplied stream receives the body directly, and otherwise the bytes are returned as
 * Base64 text. The result is marked complete and "Success" is set before finish is called.
 */
package BelviLin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public class DownloadPdfOperation extends XmlRequestBuilder implements BatchAware
{
	@Override
	public void execute( RequestContext config ) throws ReportException2
	{
		this.config = config;
		
		authorize( true );

		OutputStream fileStream = (OutputStream)this.config.getObject( "stream:FileStream" );
		String txnId = this.config.getString( "TxnId" );
		String errorLocationId = "QBOnlineDownloadPDF";

		
		if(StringHelper.isNullOrEmpty(txnId))
		{
			throw ErrorFactory.create( 393219, ErrorSource.SQL, "TxnId must be set" );
		}

		if(StringHelper.isNullOrEmpty(this.config.getString( "TxnType" )))
		{
			throw ErrorFactory.create( 393219, ErrorSource.SQL, "TxnType must be set" );
		}

		// TxnType is lower-cased, so "Invoice" and "invoice" both pass; any type other than the
		// three listed is rejected with error 393220.
		String txnType = this.config.getString( "TxnType" ).toLowerCase();
		
		if(!txnType.equals( "invoice" ) && !txnType.equals( "salesreceipt" ) && !txnType.equals( "estimate" ))
		{
			throw ErrorFactory.create( 393220, ErrorSource.SQL, "Invalid TxnType. Options are invoice, estimate or salesreceipt" );
		}

		// For TxnType "Invoice" and TxnId "145" the file name is "invoice145.pdf" inside
		// DownloadFolder.
		String destPath = StringHelper.combinePath(this.config.getString("DownloadFolder"), txnType + txnId + ".pdf");
		
		String baseUrl = "https://quickbooks.api.intuit.com";
		
		if(!StringHelper.isNullOrEmpty(this.config.getString("CustomBaseURL")))
		{
			baseUrl = this.config.getString("CustomBaseURL");
		}

		// The sandbox switch is checked after CustomBaseURL, so a true usesandbox value wins over
		// a custom base.
		if (!StringHelper.isNullOrEmpty(this.config.getString("usesandbox")) && StringHelper.parseBoolean(this.config.getString("usesandbox"), false))
		{
			baseUrl = "https://sandbox-quickbooks.api.intuit.com";
		}
		
		boolean useAuth = true; 
		String realmId = config.getString("realmid");
		
		baseUrl += "/v3/company/" + realmId + "/";
		
		//check for file path
		//0 = write to Download Folder
		//1 = write to file pointer. In this case fileStream will contain the pointer
		//2 = return as Base 64 encoded string
		int mode = 0;

		// DownloadFolder takes priority over a supplied stream. The disk capability check and the
		// containment check both run before any request is sent, so a TxnId that leads outside the
		// folder fails early.
		if(!StringHelper.isNullOrEmpty(this.config.getString("DownloadFolder")))
		{
			mode = 0;
			((ApiConnection)config.getObject("connection")).requireCapability("diskio", "DownloadPDF");

			if(!isInsideFolder(this.config.getString("DownloadFolder"), destPath))
			{
				throw ErrorFactory.create( 393220, ErrorSource.SQL, "Invalid TxnId" );
			}
		}
		else if(fileStream == null)
		{
			//return base64 encoded string
			mode = 2;
		}
		else
		{
			mode = 1;
		}
		
		ResultRow allPostData = this.config.getInputRow();
		ResponseCollector responseCollector = new ResponseCollector(this.config, allPostData);
		
		// With realm "123", type "invoice" and id "145" this is the base followed by
		// "/v3/company/123/invoice/145/pdf".
		String fullPath = baseUrl + txnType + "/" + txnId + "/" + "pdf";

		if (useAuth)
		{
			String authHeader = AuthHeaderBuilder.build(executor, "GET", fullPath);
			
			responseCollector.transport.setHeader("Authorization", authHeader);
		}
		    
		responseCollector.transport.setAccept("application/pdf");
		responseCollector.transport.setUrl( fullPath );
		
		if(mode == 1)
		{
			responseCollector.transport.setOutputStream( fileStream );
		}
		
		responseCollector.connection.send();

		this.config.getResult().setComplete( true );
		this.config.getResult().setValues( new HashMap<>());

		if(mode == 0)
		{
			SchemaFileWriter.write( this.config, responseCollector.getBytes(), destPath, 2 );
			this.config.setOutput( "pdffile", destPath );
		}
		else if(mode == 2)
		{
			this.config.setOutput( "Base64EncodedData", StringHelper.toBase64(responseCollector.getBytes()));
		}
		
		this.config.setOutput( "result", "Success" );			

		config.finish();
	}

	@Override
	public String getName()
	{
		return "";
	}

	/**
	 * Compares canonical paths, so ".." segments are resolved first. The separator added to the
	 * prefix stops a sibling such as "/out2" from matching folder "/out". Any IOException counts
	 * as outside.
	 */
	private static boolean isInsideFolder( String folder, String path )
	{
		try
		{
			String base = new File( folder ).getCanonicalPath();
			String target = new File( path ).getCanonicalPath();
			String prefix = base.endsWith( File.separator ) ? base : base + File.separator;
			return target.startsWith( prefix );
		}
		catch( IOException ex )
		{
			return false;
		}
	}
}
