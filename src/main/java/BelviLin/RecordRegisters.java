/*
 * Holds five reusable text buffers and an index that starts at -1; reset clears the five buffers
 * and sets the index back to -1.
 */
package BelviLin;

public class RecordRegisters implements Cloneable {
	
	// Variables
	private TextBuffer first = new TextBuffer();
	private TextBuffer second = new TextBuffer();
	private TextBuffer third = new TextBuffer();
	private int index;
	private TextBuffer fourth = new TextBuffer();
	private TextBuffer fifth = new TextBuffer();
	
	// Methodes
	public RecordRegisters() { this.index = -1; }

	public void reset() {
		this.first.clear();
		this.second.clear();
		this.third.clear();
		this.index = -1;

		this.fourth.clear();
		this.fifth.clear();
	}

	/**
	 * super.clone copies fields by reference, so a clone shares the same TextBuffer objects.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
