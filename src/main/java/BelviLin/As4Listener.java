package BelviLin;

public interface As4Listener {
	void onError(int type, String data);
	void onSignatureInfo(String signatureData, String signature);
	void onPackageFile(String messagePackageName, String messageFileName, String messagePayload, String indexFile);
	void onPayloadData(String messagePackageName, String messageIndexStatus, String payloadSize, byte[] data);
	void onReferenceCheck(String messagePackageName, String[] referenceNames, String messagePayloads, boolean[] isValids);
}
