/*
 * Uploads one file plus its metadata as a two-part multipart POST and turns the JSON reply into a
 * single result row. execute picks the service base URL and takes the file either from a disk path
 * or from a stream stored on the context. It builds the metadata XML from request parameters, can
 * add an OAuth header, then hands the response to a JSON parser with this object registered as
 * callback. processResult copies each attachable field from the parsed result into a row marked
 * changed, adds a Result column and commits.
 */
package BelviLin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AttachmentUploader extends XmlRequestBuilder implements BatchAware, QueryCallback
{
	/**
	 * Field names copied, in this order, from the parsed response into the output row; they also
	 * fix the column order of the result.
	 */
	private static String[] attachableFieldNames = new String[] {"Id", "AttachableRef_EntityRef_Value", "AttachableRef_EntityRef_Type", "AttachableRef_IncludeOnSend", "ContentType", "Category", "Lat", "Long", "PlaceName", "Note", "Tag", "FileAccessUri", "FileName", "Metadata_CreateTime", "Metadata_LastUpdatedTime", "Size", "SyncToken", "TempDownloadUri", "Sparse", "Domain"};

	public AttachmentUploader()
	{
	}

	@Override
	public String getName()
	{
		return null;
	}

	@Override
	public void processResult(RequestContext context) throws ReportException2
	{
		// Every listed field is copied whether or not the response holds it, so the row has the
		// same columns each time, followed by Result.
		ResultRow row = context.createRow();
		row.setChanged(true);
		String[] fieldNames;
		int count = (fieldNames = attachableFieldNames).length;

		for (int i = 0; i < count; ++i)
		{
			String fieldName = fieldNames[i];
			row.put(fieldName, context.getResult().getValue(fieldName));
		}

		row.put("Result", "Success");
		// Columns are taken from the row before its values are added, so names and values line up.
		context.getResult().setColumns(row.getColumns());
		context.getResult().addRow(row.getValues());
		context.commit();
	}

	@Override
	public void processRows(ArrayList<ResultRow> rows)
	{
	}

	@Override
	public void execute(RequestContext context) throws ReportException2
	{
		// config and context are the same object from here on, so the parameters below may be read
		// through either.
		this.config = context;
		this.authorize(true);
		String baseUrl = "https://quickbooks.api.intuit.com";
		if (!StringUtils.isNullOrEmpty(this.config.getParameter("CustomBaseURL")))
		{
			baseUrl = this.config.getParameter("CustomBaseURL");
		}

		// Sandbox is checked last, so a true usesandbox overrides both the default and any
		// CustomBaseURL; e.g. CustomBaseURL set plus usesandbox=true still gives the sandbox URL.
		if (!StringUtils.isNullOrEmpty(this.config.getParameter("usesandbox")) && StringUtils.toBoolean(this.config.getParameter("usesandbox"), false))
		{
			baseUrl = "https://sandbox-quickbooks.api.intuit.com";
		}

		InputStream stream = (InputStream)context.getAttribute("stream:content");
		String realmId = this.config.getParameter("realmid");
		// For base B and realm R the target is B/v3/company/R/upload.
		String url = StringUtils.format("{0}/v3/company/{1}/upload", new String[] {baseUrl, realmId});
		String filePath = this.config.getParameter("FilePath");
		String fileName = this.config.getParameter("FileName");
		String contentType = this.config.getParameter("ContentType");
		MultipartBuilder multipart = new MultipartBuilder();
		// A file path takes precedence over a content stream; the stream is used only when no path
		// is given and FileName is set.
		if (!StringUtils.isNullOrEmpty(filePath))
		{
			try
			{
				if (StringUtils.isNullOrEmpty(fileName))
				{
					// A missing file name comes from the path, and a missing content type from the
					// MIME type of the name's extension.
					fileName = StringUtils.getFileName(filePath);
				}

				if (StringUtils.isNullOrEmpty(contentType))
				{
					contentType = StringUtils.getMimeType(StringUtils.getExtension(fileName));
				}

				((ApiConnection)context.getAttribute("connection")).requirePermission("diskio", "UploadAttachment");
				// Reached only after the diskio permission check passes; the part is named
				// file_content_0 and carries the resolved content type.
				multipart.addFile(filePath).setName("file_content_0").addHeader("Content-Type: " + contentType);
			}
			catch (IOException e)
			{
				throw ErrorUtils.wrap((Throwable)e);
			}
		}
		else if (stream != null && !StringUtils.isNullOrEmpty(fileName))
		{
			if (StringUtils.isNullOrEmpty(contentType))
			{
				contentType = StringUtils.getMimeType(StringUtils.getExtension(fileName));
			}

			multipart.addStream(stream).setName("file_content_0").addHeader("Content-Type: " + contentType);
		}
		else
		{
			// Neither a path nor a stream together with a file name was supplied.
			throw ErrorFactory.create(393219, ErrorCategory.SQL, "File must be set with either FilePath or (Content and Filename).");
		}

		XmlBuilder xml = new XmlBuilder();
		xml.set("/Attachable@xmlns", "http://schema.intuit.com/finance/v3");
		xml.set("/Attachable/FileName", fileName);
		xml.set("/Attachable/", "");
		// Only a caller-supplied ContentType goes into the metadata; a type derived from the
		// extension appears only in the file part's header.
		if (!StringUtils.isNullOrEmpty(this.config.getParameter("ContentType")))
		{
			xml.set("/Attachable/ContentType", this.config.getParameter("ContentType"));
		}

		if (!StringUtils.isNullOrEmpty(this.config.getParameter("Category")))
		{
			xml.set("/Attachable/Category", this.config.getParameter("Category"));
		}

		if (!StringUtils.isNullOrEmpty(this.config.getParameter("lat")))
		{
			xml.set("/Attachable/Lat", this.config.getParameter("lat"));
		}

		if (!StringUtils.isNullOrEmpty(this.config.getParameter("long")))
		{
			xml.set("/Attachable/Long", this.config.getParameter("long"));
		}

		if (!StringUtils.isNullOrEmpty(context.getParameter("PlaceName")))
		{
			xml.set("/Attachable/PlaceName", context.getParameter("PlaceName"));
		}

		if (!StringUtils.isNullOrEmpty(this.config.getParameter("Note")))
		{
			xml.set("/Attachable/Note", this.config.getParameter("Note"));
		}

		if (!StringUtils.isNullOrEmpty(this.config.getParameter("Tag")))
		{
			xml.set("/Attachable/Tag", this.config.getParameter("Tag"));
		}

		// The entity reference is written only when both its value and its type are present;
		// either one alone is ignored.
		if (!StringUtils.isNullOrEmpty(this.config.getParameter("AttachableRef_EntityRef_Value")) && !StringUtils.isNullOrEmpty(this.config.getParameter("AttachableRef_EntityRef_Type")))
		{
			xml.set("/Attachable/AttachableRef/EntityRef@type", this.config.getParameter("AttachableRef_EntityRef_Type"));
			xml.set("/Attachable/AttachableRef/EntityRef", this.config.getParameter("AttachableRef_EntityRef_Value"));
		}

		// The metadata part follows the file part and is declared as XML.
		multipart.addText(xml.toString()).setName("file_metadata_0").addHeader("Content-Type: application/xml");
		XmlRequestBuilder.ResponseCollector collector = new XmlRequestBuilder.ResponseCollector(this.config, this.config.getSettings());
		collector.transport.setUrl(url);
		multipart.applyTo(collector.transport);
		collector.transport.setFollowRedirects(false);
		// The Authorization header is built for a POST to the final upload URL, so it has to come
		// after the URL is set.
		if (this.useToken)
		{
			String authorization = OAuthHelper.getAuthorizationHeader(this.executor, "POST", url);
			collector.transport.setHeader("Authorization", authorization);
		}

		// A JSON reply is requested because the parser below reads the response through a JSON
		// path.
		collector.transport.setAccept("application/json");
		collector.connection.send();
		String response = collector.getText();
		JsonResultParser parser = new JsonResultParser(context);
		parser.setCallback(this);
		parser.setCallbackEnabled(true);
		parser.setHeaders(collector.connection.getHeaders());
		// Parsing is rooted at the Attachable object inside the response.
		parser.parse(response, "/json/AttachableResponse/Attachable");
	}
}
