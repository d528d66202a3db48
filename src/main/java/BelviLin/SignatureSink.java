package BelviLin;

/** Events of SignatureEventRelay's engine. */
public interface SignatureSink {
	void fireSignatureStatus(String signatureData, String signature, int type, String data);

	void fireTransform(String signatureData, String signatureValue, String transformName);

	void fireComplete();

	void fireSignatureResult(String signatureData, String signatureValue, int type, String data);

	void fireError(int type, String data);

	void fireStatus(String subscriberId, String statusData);

	void fireVerifyKey(String signatureData, String signatureValue, String verifyKeyName, String verifyKeyValue);

	void fireMessageInfo(String messageType, String messageId, String recipientUri);

	void fireSignedData(String signatureData, String signatureValue, String signedData);

	void fireMessage(String messageString);

	void fireSignatureDetails(String signatureData, String signatureValue, String signedData, String details);

	void fireRecord(int type, String data, int type2, String data2, String fileId, String name, String value, int messageId);
}
