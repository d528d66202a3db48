package BelviLin;

/** ConnectionHandler's engine: a mail/MIME component with no operation in the first commit; it keeps its settings. */
public class MailSession extends ComponentCore {
	public MailSession(Object events, Object owner) {
		super(events, owner);
	}

	public void setLogRawData(boolean logRawData) { set("LogRawData", logRawData); }
	public void setStreaming(boolean streaming) { set("Streaming", streaming); }
	public void setCompressed(boolean compressed) { set("Compressed", compressed); }

	public String getProperty(String setting) { return config(setting); }
}
