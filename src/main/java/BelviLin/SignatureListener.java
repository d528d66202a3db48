package BelviLin;

/** Listener of SignatureEventRelay. */
public interface SignatureListener {
	void onSignatureStatus(String signatureData, String signature, int type, String data);

	void onTransform(String signatureData, String signatureValue, String transformName);

	void onComplete();

	void onSignatureResult(String signatureData, String signatureValue, int type, String data);

	void onError(int type, String data);

	void onStatus(String subscriberId, String statusData);

	void onVerifyKey(String signatureData, String signatureValue, String verifyKeyName, String verifyKeyValue);

	void onMessageInfo(String messageType, String messageId, String recipientUri);

	void onSignedData(String signatureData, String signatureValue, String signedData);

	void onMessage(String messageString);

	void onSignatureDetails(String signatureData, String signatureValue, String signedData, String details);

	void onRecord(int type, String data, int type2, String data2, String fileId, String name, String value, int messageId);
}
