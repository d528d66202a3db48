package BelviLin;

/** Events of ResourceWrapper's engine (CoreEngine). */
public interface ResourceEventListener {
	void onData(byte[] entityBody, String expression, String matchedPath, String currentPath, boolean[] matchedAttributes);

	void onFile(String fileName);
}
