package BelviLin;

/**
 * The Class LikeOperand.
 * 
 */
final class LikeOperand {

	/** The value. */
	private String value;

	/** The pattern. */
	private String pattern = "%";

	/** The lexer. */
	private final Tokenizer lexer;

	/**
	 * Instantiates a new like operand.
	 * 
	 * @param p
	 *            the p
	 */
	public LikeOperand(final Tokenizer p) {
		lexer = p;
	}

	/**
	 * Gets the value.
	 * 
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Gets the pattern.
	 * 
	 * @return the pattern
	 */
	public String getPattern() {
		return pattern;
	}

	/**
	 * Parses the operand.
	 * 
	 * @throws Exception
	 *             the exception
	 */
	public void parse() throws Exception {
		this.value = this.lexer.next().text;
		if (this.lexer.peek().is("@")) {
			this.lexer.next();
			this.pattern = this.lexer.next().text;
		}
	}

}
