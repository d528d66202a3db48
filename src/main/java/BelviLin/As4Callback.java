package BelviLin;

public interface As4Callback {
	void fireError(int type, String data);
	void fireSignatureInfo(String signatureData, String signature);
	void firePackageFile(String messagePackageName, String messageFileName, String messagePayload, String indexFile);
	void firePayloadData(String messagePackageName, String messageIndexStatus, String payloadSize, byte[] data);
	void fireReferenceCheck(String messagePackageName, String[] referenceNames, String messagePayloads, boolean[] isValids);
}
