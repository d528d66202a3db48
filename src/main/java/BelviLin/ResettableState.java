package BelviLin;

class ResettableState extends ResetBase
{

	public ResettableState()
	{
		reset();
	}

	// The ninth counter is not reset here
	@Override
	public void reset()
	{
		firstCounter.reset();
		secondCounter.reset();
		thirdCounter.reset();
		fourthCounter.reset();
		fifthCounter.reset();
		sixthCounter.reset();
		seventhCounter.reset();
		eighthCounter.reset();
		pathStack.clear();
		marked = false;
	}

	public CounterValue firstCounter = new CounterValue();
	public CounterValue secondCounter = new CounterValue();
	public CounterValue thirdCounter = new CounterValue();
	public CounterValue fourthCounter = new CounterValue();
	public CounterValue fifthCounter = new CounterValue();
	public CounterValue sixthCounter = new CounterValue();
	public CounterValue seventhCounter = new CounterValue();
	public CounterValue eighthCounter = new CounterValue();
	public CounterValue ninthCounter = new CounterValue();
	public PathStack pathStack = new PathStack();
	public boolean marked;

}
