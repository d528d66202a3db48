package BelviLin;

/**
 * HTTP events of XmlStreamReader. Only the data event carries anything: onData(1, total, percent, bytes) per block of the reply body;
 * onTransfer and onBinaryChunk are its other spellings. The rest are the no-op events of the three listener spellings.
 */
public interface ConfigSource {
	default void onData(int direction, long total, int percent, byte[] bytes) { onTransfer(direction, total, percent, bytes); }
	default void onTransfer(int direction, long total, int percent, byte[] bytes) { onBinaryChunk(direction, total, percent, bytes); }
	default void onBinaryChunk(int direction, long total, int percent, byte[] bytes) {}

	default void onConnected(int statusCode, String description) {}
	default void onConnectionStatus(String event, int statusCode, String description) {}
	default void onDisconnected(int statusCode, String description) {}
	default void onEndTransfer(int direction) {}
	default void onError(int errorCode, String description) {}
	default void onLog(int logLevel, String message, String logType) {}
	default void onHeader(String name, String value) {}
	default void onRedirect(String location, boolean[] accept) {}
	default void onSslServerAuthentication(byte[] cert, String subject, String issuer, String status, boolean[] accept) {}
	default void onSslStatus(String message) {}
	default void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {}
	default void onStartTransfer(int direction) {}
	default void onStatus(String httpVersion, int statusCode, String description) {}
	default void onElement(int depth, String name) {}
	default void onColumnStatus(String column, int status, String description) {}
	default void onStatus(int status, String description) {}
	default void onLine(int line) {}
	default void onRawLine(int line, String raw) {}
	default void onValue(String column, String value) {}
	default void onCell(int row, String column, String value) {}
	default void onColumnVisibility(String column, boolean[] shown) {}
	default void onColumnDefinition(String column, String type, String mode, String checked, String unchecked, boolean options) {}
	default void onFile(byte[] raw, String file, String date, String csn, boolean[] restricted) {}
	default void onError(String error) {}
	default void onIndex(int index) {}
	default void onColumnResult(String column, int status, String description) {}
	default void onStringField(int flags, String text) {}
	default void onNamedField(String name, int code, String text) {}
	default void onIndexedString(int index, String text) {}
	default void onIntField(int code) {}
	default void onCodedString(int code, String text) {}
	default void onPairString(String first, String second) {}
	default void onTripleString(int code, String first, String second) {}
	default void onBooleanArray(String name, boolean[] flags) {}
	default void onSixFields(String first, String second, String third, String fourth, String fifth, boolean flag) {}
	default void onBytesWithFlags(byte[] data, String first, String second, String third, boolean[] flags) {}
	default void onSingleString(String text) {}
	default void onIntValue(int value) {}
	default void onMixedFields(String name, int code, String text) {}
}
