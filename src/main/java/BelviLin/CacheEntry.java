package BelviLin;

import java.util.Vector;

/** A parsed file in ParsedReportCache: its name, modification time when stored, and its messages. */
class CacheEntry {
	String fileName;
	long lastModified;
	Vector<CommandMessage> messages;
}
