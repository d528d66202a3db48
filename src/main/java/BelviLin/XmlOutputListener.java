package BelviLin;

public interface XmlOutputListener {
	void onOutput(int sequence, String text);

	void onFinished(int sequence);
}
