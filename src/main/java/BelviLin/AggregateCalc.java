package BelviLin;

/** The running state of one aggregate in one group: its value and how many values it has taken. */
public class AggregateCalc extends NumberValue {
	protected long count;

	public AggregateCalc() {
		super(null);
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void increment() {
		count++;
	}

	public long getCount() {
		return count;
	}
}
