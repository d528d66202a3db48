package BelviLin;

public interface TransferEvents {
	void onData(byte[] buffer, String errMessage, String srcfile, String type, int bwritten, int total);
	void onPrompt(byte[] buffer, String prompt, String instring, String type, boolean isBeginning);
	void onStatus(int payloadSize, String type, String content);
}
