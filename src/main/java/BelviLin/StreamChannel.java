package BelviLin;

/**
 * Text channel between a parser and its owner. fireTransfer direction 1 asks the owner for input
 * (it sets the input text, and done[0] once no more follows); direction 2 hands it the output text
 * (done[0] is true on the last call).
 */
public abstract class StreamChannel {
	private String inputText = "";
	private String outputText = "";
	private boolean inputDone;
	private boolean outputActive = true;

	public abstract boolean hasInput();

	public abstract boolean hasOutput();

	public abstract void fireTransfer(int id, int direction, boolean[] done);

	public String getInputText() {
		return inputText;
	}

	public void setInputText(String text) {
		inputText = text == null ? "" : text;
	}

	public String getOutputText() {
		return outputText;
	}

	public void setOutputText(String text) {
		outputText = text == null ? "" : text;
	}

	public boolean isInputDone() {
		return inputDone;
	}

	public void setInputDone(boolean done) {
		inputDone = done;
	}

	public boolean isOutputActive() {
		return outputActive;
	}

	public void setOutputActive(boolean active) {
		outputActive = active;
	}
}
