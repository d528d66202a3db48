package BelviLin;

/** Events of ConnectionHandler's engine (MailSession). */
public interface ConnectionApi {
	void onAttachment(String name, String emailAddress, int index, String path);

	void onHeader(String sender, String recipient, String subject);

	void onEnd();

	void onPart(String to, String name, int index, String path);

	void onMessage(int index, String message);

	void onAddress(String name, String email);

	void onInlineAttachment(String name, String emailAddress, String cid, String path);

	void onContent(String emailAddress, String cid, String path);

	void onFile(String to, String name, String path);

	void onJson(String json);

	void onEmbedded(String name, String emailAddress, String cid, String path);

	void onProgress(int pos, String page, int numAttachments, String folderPath, String url, String metadataFilePath, String messageFilePath, int error);
}
