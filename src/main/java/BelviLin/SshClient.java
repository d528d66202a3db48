package BelviLin;

/**
 * SshClient -- easy SSH client.
 */
public class SshClient implements SshCallbacks {	
	
	private SshSession sshClient = null;
	private SshListener listener = null;

	/**
	 * Default constructor.
	 */	
	public SshClient() {
		this(null);
	}

	/**
	 * Designated constructor.
	 * 
	 * @param listener for callbacks
	 */
	public SshClient(SshListener listener) {
		this(listener, null);
	}

	/**
	 * Universal constructor.
	 * 
	 * @param listener for callbacks
	 * @param account client-defined account number or ID
	 */
	public SshClient(SshListener listener, Object account) {
		this.listener = listener;
		try { 
			sshClient = new SshSession(this, (account != null) ? account : (Object) this); 
			sshClient.configuring = true;
			sshClient.setVerbose(false); 
			sshClient.setPermissions("0600");
			sshClient.setKeyFile("");
			sshClient.setRetries(0);
			sshClient.setStrictHostKey(false);
			sshClient.setUsername("");
			sshClient.setPassword("");
			sshClient.setVersion(2);
			((SshConnection) sshClient).setCompression("none,zlib");
			((SshConnection) sshClient).setCiphers("aes256-ctr,aes192-ctr,aes128-ctr,3des-ctr,aes256-gcm@openssh.com,aes128-gcm@openssh.com,chacha20-poly1305@openssh.com");
			((SshConnection) sshClient).setMacs("");
			sshClient.setHostname("");
			sshClient.setPort(22);
			sshClient.setPath("");
			sshClient.setTimeout(60);
		}
		catch (EngineException ex) {}
		sshClient.configuring = false;
	}
	
	/**
	 * Sends an SSH command.
	 * 
	 * @param cmdLine command line
	 * 
	 * @return command output
	 */
	public String runCommand(String cmdLine) {
		try { return sshClient.exec(cmdLine); }
		catch (EngineException ee) { throw new EngineRuntimeException(ee); }
	}

	/**
	 * Reads ("Name") or sets ("Name=Value") a setting, such as Hostname, Port, Username or Password.
	 */
	public String config(String setting) {
		try { return sshClient.config(setting); }
		catch (EngineException ee) { throw new EngineRuntimeException(ee); }
	}

	/**
	 * Callback to transmit a line of text.
	 * 
	 * @param messageType type of message
	 * @param message message body
	 */
	@Override
	public void onMessage(int messageType, String message) {
		if (listener != null) { listener.onMessage(messageType, message); }
	}

	/**
	 * Callback to report confirmations.
	 * 
	 * @param fileName name of file
	 * @param fileSize file size
	 * @param modTime modification time
	 */
	@Override
	public void onReport(String fileName, int fileSize, String modTime) {
		if (listener != null) { listener.onReport(fileName, fileSize, modTime); }
	}

	/**
	 * Callback to transmit exception conditions.
	 * 
	 * @param code exception code
	 * @param message error message
	 */
	@Override
	public void onError(int code, String message) {
		if (listener != null) { listener.onError(code, message); }
	}

	/**
	 * Callback for answering prompts.
	 * 
	 * @param code reason code
	 * @param caption prompt caption
	 * @param challenge user challenge
	 * @param response user's reply
	 */
	@Override
	public void onPrompt(int code, String caption, String challenge, String response) {
		if (listener != null) { listener.onPrompt(code, caption, challenge, response); }
	}

	/**
	 * Callback to assist multiline prompts.
	 * 
	 * @param code reason code
	 * @param caption prompt caption
	 * @param challenges prompt challenges
	 * @param responses user's replies
	 * @param walletName ID string for wallet
	 */
	@Override
	public void onPromptAll(int code, String caption, String challenges, String responses, String walletName) {
		if (listener != null) { listener.onPromptAll(code, caption, challenges, responses, walletName); }
	}

	/**
	 * Callback for issuing warnings.
	 * 
	 * @param code warning code
	 * @param component component name
	 * @param message warning message
	 */
	@Override
	public void onAlert(int code, String component, String message) {
		if (listener != null) { listener.onAlert(code, component, message); }
	}

	/**
	 * Callback for query reply.
	 * 
	 * @param fields reply fields
	 */
	@Override
	public void onLines(String[] fields) {
		if (listener != null) { listener.onLines(fields); }
	}

	/**
	 * Callback to verify entity's authorization.
	 * 
	 * @param info entity information
	 * @param fileName path of file
	 * @param what operation type
	 * @param entity entity data
	 * @param isCertificate true if X.509 certificate
	 */
	@Override
	public void onAuth(String info, String fileName, String what, String[] entity, boolean isCertificate) {
		if (listener != null) { listener.onAuth(info, fileName, what, entity, isCertificate); }
	}

	/**
	 * Callback to trap keys and certificates.
	 * 
	 * @param key encoded key or certificate
	 * @param what operation type
	 * @param fileName ID string
	 * @param type key type
	 * @param fingerprint string of fingerprint characters
	 * @param text TLS fingerprint as randomart
	 * @param firstFlag array of boolean values
	 */
	@Override
	public void onKey(byte[] key, String what, String fileName, String type, String fingerprint, String text, boolean[] firstFlag) {
		if (listener != null) { listener.onKey(key, what, fileName, type, fingerprint, text, firstFlag); }
	}

	/**
	 * Callback to send alphanumeric text.
	 * 
	 * @param text alphanumeric message
	 */
	@Override
	public void onText(String text) {
		if (listener != null) { listener.onText(text); }
	}

	/**
	 * Callback for issuing user information.
	 * 
	 * @param mode unique ID for series of calls
	 * @param info information marker
	 * @param type event type
	 * @param data message body
	 * @param contents data array
	 */
	@Override
	public void onInfo(int mode, String info, String type, String data, String[] contents) {
		if (listener != null) { listener.onInfo(mode, info, type, data, contents); }
	}

	/**
	 * Callback for file events.
	 * 
	 * @param what operation type
	 * @param fullPath full file path
	 * @param fileName file name
	 * @param curDir current directory
	 * @param fileSize file size
	 * @param modTime file timestamp
	 * @param contents text article
	 */
	@Override
	public void onFile(int what, String fullPath, String fileName, String curDir, long fileSize, int modTime, byte[] contents) {
		if (listener != null) { listener.onFile(what, fullPath, fileName, curDir, fileSize, modTime, contents); }
	}
}
