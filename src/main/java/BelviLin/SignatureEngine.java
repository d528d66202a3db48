package BelviLin;

/** SignatureEventRelay's engine: EventForwarder's ComponentCore (Enabled, Index, Name, Value) under other setting names. */
public class SignatureEngine extends ComponentCore {
	public SignatureEngine(Object events, Object owner) {
		super(events, owner);
	}

	public void setActive(boolean active) { set("Active", active); }
	public void setMode(int mode) { set("Mode", mode); }
	public void setInputData(String inputData) { set("InputData", inputData); }
	public void setOutputData(String outputData) { set("OutputData", outputData); }
	public String decrypt(String setting) { return config(setting); }
}
