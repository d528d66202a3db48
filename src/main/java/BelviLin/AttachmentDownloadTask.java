package BelviLin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Task class that downloads a file attachment, or its note, from QuickBooks Online companies.
 * <p>
 * Inputs are read from the request context: realmid, AttachmentId and optionally
 * DownloadFolder, CustomBaseURL and usesandbox.
 * <ul>
 * <li>If DownloadFolder is set, the file is written to that folder.</li>
 * <li>Else, if a "stream:FileStream" stream is supplied, the content is written to it.</li>
 * <li>Else the content is returned BASE-64 encoded in Base64EncodedData.</li>
 * </ul>
 * FileName holds the name of the downloaded file.
 */
public class AttachmentDownloadTask extends XmlRequestBuilder implements
		BatchAware, QueryCallback
{
	/**
	 * Used to store the download file name
	 */
	private String fileName = "";

	/**
	 * Used to store the temporary download Url
	 */
	private String tempDownloadUri = "";

	/**
	 * Used to store the note data
	 */
	private String noteData = "";

	/**
	 * Task processing delegate.
	 */
	@Override
	public void execute(RequestContext ctx) throws ReportException2
	{
		this.config = ctx;

		// request authorization
		authorize(true);

		String urlBase;

		if (StringUtils
				.isNullOrEmpty(this.config.getInput("CustomBaseURL")))
		{
			urlBase = "https://quickbooks.api.intuit.com";
		}
		else
		{
			urlBase = config.getInput("CustomBaseURL");
		}

		if (!StringUtils
				.isNullOrEmpty(this.config.getInput("usesandbox"))
				&& StringUtils.toBoolean(
						this.config.getInput("usesandbox"), false))
		{
			urlBase = "https://sandbox-quickbooks.api.intuit.com";
		}

		boolean isAuthorized = true;
		String companyId = this.config.getInput("realmid");
		String id = this.config.getInput("AttachmentId");
		String folderName = this.config.getInput("DownloadFolder");

		String baseUrl = urlBase + "/v3/company/" + companyId;

		// 0: save to DownloadFolder, 1: write to the supplied stream, 2: return BASE-64 data
		int action;
		OutputStream out;

		out = (OutputStream) ctx.getObject("stream:FileStream");

		if (!StringUtils.isNullOrEmpty(folderName))
		{
			action = 0;
			((ApiConnection) ctx.getObject("connection")).checkPermission("diskio", "DownloadAttachment");
		}
		else if (out != null)
			action = 1;
		else
			action = 2;
		
		ResultRow inputFields = config.getInputRow();

		XmlRequestBuilder.ResponseCollector downloadResponseProcessor = new XmlRequestBuilder.ResponseCollector(config, inputFields);
		
		// escape quotes so the id cannot change the query
		String quotedId = id == null ? null : id.replace("'", "\\'");
		String select=StringUtils.urlEncode("SELECT * FROM Attachable WHERE Id = '" + quotedId + "'");
		select=select.replace("*", "%2A");
		select=select.replace("%3d", "%3D");

		String url = baseUrl + "/query?query="
				+ select;

		if (isAuthorized)
		{
			// Add authorization header
			String nonce = OAuthHeaders.create(executor, "GET", url);
			downloadResponseProcessor.transport.setHeader("Authorization",
					nonce);
		}

		downloadResponseProcessor.transport.setAccept("application/json");
		downloadResponseProcessor.transport.setUrl(url);

		// Send request
		JsonResultParser jsonResultParser = new JsonResultParser(ctx);
		jsonResultParser.setHandler(this);
		jsonResultParser.setValidate(false);
		jsonResultParser.setCharset(downloadResponseProcessor.connection.getCharset());
		jsonResultParser.setRootName("json");
		downloadResponseProcessor.connection.execute();
		jsonResultParser.parse(downloadResponseProcessor.getText(), "/json/QueryResponse/Attachable");

		byte[] data = new byte[0];
		if (StringUtils.equalsIgnoreCase(ctx.getInput("operationname"),
				"qbippDownloadNote"))
		{
			if (StringUtils.isNullOrEmpty(this.noteData))
			{
				throw new ReportException2(
						"404",
						"Note not found in AttachmentId: "
								+ id);
			}

			data = StringUtils.toBytes(this.noteData);

			// set file name for Note
			this.fileName = id + "_Note.txt";

			if (action == 1)
			{
				try
				{
					out.write(data);
				}
				catch (IOException e)
				{
					throw ErrorUtils.wrap((Throwable) e);
				}
			}
		}
		else
		{

			if (StringUtils.isNullOrEmpty(this.tempDownloadUri))
			{
				throw new ReportException2(
						"404",
						"Attachments not found in AttachmentId: "
								+ id);
			}

			downloadResponseProcessor = new XmlRequestBuilder.ResponseCollector(config, inputFields);

			downloadResponseProcessor.transport.setUrl(this.tempDownloadUri);
			if (action == 1)
				downloadResponseProcessor.transport.setOutputStream(out);
			downloadResponseProcessor.connection.execute();
			data = downloadResponseProcessor.getBytes();
		}

		this.config.getOutputRow().setModified(true);
		this.config.getOutputRow().setValues(new HashMap());

		if (action == 0)
		{
			String targetPath = StringUtils.combinePath(folderName, this.fileName);
			if (!isInsideFolder(folderName, targetPath))
			{
				throw new ReportException2(
						"400",
						"Invalid file name in AttachmentId: "
								+ id);
			}
			SchemaFileWriter.write(this.config, data, targetPath,
					2);
		}
		else if (action == 2)
		{
			this.config.setOutput("Base64EncodedData", StringUtils.toBase64(data));
		}

		this.config.setOutput("FileName", this.fileName);

		ctx.commitRow();
	}

	/**
	 * Returns whether the given path lies inside the given folder.
	 */
	private static boolean isInsideFolder(String folder, String path) throws ReportException2
	{
		try
		{
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		}
		catch (IOException e)
		{
			throw ErrorUtils.wrap((Throwable) e);
		}
	}

	/**
	 * Always returns null.
	 */
	@Override
	public String getName()
	{
		return null;
	}

	/**
	 * Stores the file name, download URI and note of the attachable row.
	 */
	@Override
	public void onRow(RequestContext requestContext) throws ReportException2
	{
		ResultRow row = requestContext.getOutputRow();
		this.fileName = row.get("FileName");
		this.tempDownloadUri = row.get("TempDownloadUri");
		this.noteData = row.get("note");
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void onRows(ArrayList<ResultRow> query)
{
	}
}
