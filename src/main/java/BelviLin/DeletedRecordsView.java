package BelviLin;

import java.util.HashSet;
import java.util.Hashtable;

/** GETDELETEDASVIEW: the deleted records (EntityName, DeletedTime, Id) of every entity that supports GETDELETED (other:supportgetdeleted, not refused by DeletedRecordsHandler.checkSupported). */
public class DeletedRecordsView implements BatchAware {
	@Override
	public void execute(RequestContext context) throws ReportException2 {
		Object query = context.getObject("query");
		HashSet<String> done = new HashSet<>();
		for (Hashtable<String, String> table : QboTableSchemas.getSchemas().values()) {
			String entity = table.getOrDefault("other:entityname", "");
			if (!"true".equalsIgnoreCase(table.get("other:supportgetdeleted")) || entity.isEmpty() || !done.add(entity)) {
				continue;
			}
			DeletedRecordsHandler handler = new DeletedRecordsHandler();
			try {
				handler.checkSupported(entity, true);
				handler.checkSupported(table.get("title"), true);
			} catch (InvalidRequestException e) {
				continue;
			}
			context.setObject("query", null);
			try {
				handler.init(context);
			} finally {
				context.setObject("query", query);
			}
			handler.query = (ParsedStatement) query;
			handler.executeFor(context, entity);
		}
	}
}
