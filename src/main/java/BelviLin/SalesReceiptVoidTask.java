package BelviLin;

import java.util.Hashtable;

/**
 * Task class that voids a sales receipt in QuickBooks Online companies.
 * <ul>
 * <li>Input attributes:
 * <ul>
 * <li> SalesReceiptId <br>
 * The unique identifier for the sales receipt to void.</li>
 * <li> SyncToken <br>
 * The version number of the SalesReceipt to void.</li>
 * </ul>
 * </li>
 * <li>Output: <b>status</b> is set to 'Success' when the request completed.</li>
 * </ul>
 */
public class SalesReceiptVoidTask extends XmlRequestBuilder implements BatchAware
	{
		/**
		 * Task processing delegate.
		 */
		@Override
		public void execute(RequestContext ctx) throws ReportException2
		{	
			this.config = ctx;
			
			this.context = config.getInputRow();
			
			ResponseCollector tcs = new ResponseCollector(config, config.getInputRow());
	
			try
			{
				String urlSpec = buildUrl("/salesreceipt?include=update&operation=void");
				
				tcs.transport.setContentType("application/json");
	
				authorize(true);
				
				JsonBuilder sb = new JsonBuilder();
				
				sb.set("JSON/SyncToken", config.getInput("SyncToken"), ValueTypes.STRING);
				sb.set("JSON/Id", config.getInput("SalesReceiptId"), ValueTypes.STRING);
				sb.set("JSON/sparse", "true", ValueTypes.BOOLEAN);
				
				sendRequest(tcs, "POST", urlSpec, new Hashtable(), config.getInput("qbedition"), sb.toString(), true, "application/json");
				
			 	this.config.setOutput("status", "Success");	
			 	ctx.commitRow();
			 	
			}
			finally
			{
				tcs.finish();
			}
		}
		
		/**
		 * Always returns an empty string.
		 */
		@Override
		public String getName()
		{
			return "";
		}
}
