package BelviLin;

class CounterValue {
	public int value;

	public void reset() {
		value = 0;
	}
}
