package BelviLin;

/** Events of SqlSessionWrapper's engine (ProtocolClient). */
public interface SessionEvents {
	void onError(String leader, int front, String back);

	void onCancelCheck(String leader, int front, boolean[] back);

	void onDataReceived(String leader, byte[] front, boolean back);

	void onConnected(String leader, int front, String back);

	void onDisconnected(String leader, int front, String back);

	void onStatusMessage(String leader);

	void onServerAuthentication(String leader, byte[] front, String back, String tail, String input, boolean[] output);

	void onCredentialRequest(String leader, String front, String back, int[] tail, String[] input, String[] output, String[] output2);

	void onLogMessage(String leader, String front);
}
