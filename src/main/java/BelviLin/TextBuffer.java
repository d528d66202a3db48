package BelviLin;

/**
 * Buffer to hold contents
 * 
 */
public class TextBuffer {

	/** Buffer for content */
	private StringAccumulator buffer = new StringAccumulator();

	/** Current mark position in buffer */
	private int mark;

	/** Offset in buffer */
	private int offset;

	/**
	 * Create a new text buffer
	 */
	public TextBuffer() {
		reset();
	}

	/**
	 * Reset buffer and mark position markers
	 */
	public void reset() {
		mark = -1;
		offset = 0;
		buffer.clear();
	}

	/**
	 * Append an input string to the buffer
	 * 
	 * @param input
	 */
	public void append(final String input) {
		buffer.append(input);
	}

	/**
	 * Set buffer offset
	 * 
	 * @param offset
	 */
	public void setOffset(final int offset) {
		this.offset = offset;
	}

	/**
	 * Clone method
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public void clear() {
		reset();
	}

	public void assign(final String value) {
		reset();
		append(value);
	}

	public void setValue(final String value) {
		assign(value);
	}

	public String getText() {
		return buffer.toString();
	}

	public String getValue() {
		return getText();
	}

	public int length() {
		return buffer.length();
	}

	@Override
	public String toString() {
		return getText();
	}
}
