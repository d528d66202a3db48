package BelviLin;

public class Token {
	public static final int WORD = 0, QUOTED = 1, STRING = 2, NUMBER = 3, SYMBOL = 4, PARAMETER = 5, END = 6;
	public static final Token OPEN_PAREN = new Token(SYMBOL, "(", 0);
	public static final Token STATEMENT_END = new Token(SYMBOL, ";", 0);

	public final int type;
	/** Text as written; for strings and quoted names the value without quotes. */
	public final String text;
	/** 1-based character position in the SQL text. */
	public final int position;

	public Token(int type, String text, int position) {
		this.type = type;
		this.text = text;
		this.position = position;
	}

	/** True for a word or symbol with this text in any case; quoted names and strings are never keywords. */
	public boolean is(String s) {
		return (type == WORD || type == SYMBOL) && text.equalsIgnoreCase(s);
	}

	public boolean isEnd() {
		return type == END || equals(STATEMENT_END);
	}

	public Object getValue() {
		return text;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Token && ((Token) o).type == type && ((Token) o).text.equalsIgnoreCase(text);
	}

	@Override
	public int hashCode() {
		return text.toUpperCase().hashCode() + type;
	}

	@Override
	public String toString() {
		return type == END ? "end of statement" : type == STRING ? "'" + text + "'" : text;
	}
}
