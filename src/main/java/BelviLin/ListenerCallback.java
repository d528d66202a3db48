package BelviLin;

interface ListenerCallback {
	void onEvent(String name, String value);
}
