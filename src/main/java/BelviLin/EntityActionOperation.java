package BelviLin;

import java.util.Hashtable;

/** Base of the void and send operations: a POST to the company's API; the output row gets status=Success. */
public abstract class EntityActionOperation extends XmlRequestBuilder implements BatchAware {

	protected void post(RequestContext ctx, String path, String json) throws ReportException2 {
		config = ctx;
		context = ctx.getInputRow();
		ResponseCollector collector = new ResponseCollector(config, context);
		try {
			authorize(true);
			collector.transport.setAccept("application/json");
			sendRequest(collector, "POST", buildUrl(path), new Hashtable(), config.getInput("qbedition"), json, true, json.isEmpty() ? "application/octet-stream" : "application/json");
			config.setOutput("status", "Success");
			ctx.commitRow();
		} finally {
			collector.finish();
		}
	}

	protected static String required(RequestContext ctx, String name) throws ReportException2 {
		return StringUtils.requireValue(ctx.getInput(name), name + " must be set.");
	}

	/** {"Id":..,"SyncToken":..[,"sparse":true]} of the entity to void. */
	protected static String voidBody(RequestContext ctx, String idName, boolean sparse) throws ReportException2 {
		JsonBuilder body = new JsonBuilder();
		body.set("JSON/Id", required(ctx, idName), ValueTypes.STRING);
		body.set("JSON/SyncToken", required(ctx, "SyncToken"), ValueTypes.STRING);
		if (sparse) {
			body.set("JSON/sparse", "true", ValueTypes.BOOLEAN);
		}
		return body.toString();
	}

	/** POST /{entity}/{id}/send, to the SendTo address if given (else the document's own e-mail). */
	protected void send(RequestContext ctx, String entity) throws ReportException2 {
		String sendTo = ctx.getInput("SendTo");
		post(ctx, "/" + entity.toLowerCase() + "/" + StringUtils.encodePath(required(ctx, entity + "Id")) + "/send"
				+ (StringUtils.isEmpty(sendTo) ? "" : "?sendTo=" + StringUtils.urlEncode(sendTo)), "");
	}
}
