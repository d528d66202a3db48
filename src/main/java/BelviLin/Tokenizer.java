package BelviLin;

import java.util.ArrayList;
import java.util.List;

/** Splits SQL text into tokens and walks them for the parsers (ParserHelper and the statement sub-parsers). */
public class Tokenizer {
	private final List<Token> tokens = new ArrayList<>();
	private int index;
	private Token current;
	/** Parameters met by the parser, for the statement being parsed. */
	final List<Literal> parameters = new ArrayList<>();

	public Tokenizer(String sql) throws ReportException2 {
		int i = 0, n = sql.length();
		while (i < n) {
			char c = sql.charAt(i);
			int start = i;
			if (Character.isWhitespace(c)) {
				i++;
			} else if (sql.startsWith("--", i)) {
				i = sql.indexOf('\n', i) < 0 ? n : sql.indexOf('\n', i);
			} else if (sql.startsWith("/*", i)) {
				i = sql.indexOf("*/", i + 2);
				if (i < 0) {
					throw fail("Unterminated comment", start);
				}
				i += 2;
			} else if (c == '\'' || c == '"' || c == '[' || c == '`') {
				char close = c == '[' ? ']' : c;
				StringBuilder text = new StringBuilder();
				for (i++;; i++) {
					if (i >= n) {
						throw fail(c == '\'' ? "Unterminated string" : "Unterminated quoted name", start);
					}
					if (sql.charAt(i) == close) {
						if (i + 1 < n && sql.charAt(i + 1) == close) {
							i++;
						} else {
							break;
						}
					}
					text.append(sql.charAt(i));
				}
				i++;
				add(c == '\'' ? Token.STRING : Token.QUOTED, text.toString(), start);
			} else if (Character.isDigit(c) || c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1))) {
				while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
					i++;
				}
				if (i < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')) {
					int j = i + 1 < n && (sql.charAt(i + 1) == '+' || sql.charAt(i + 1) == '-') ? i + 2 : i + 1;
					if (j < n && Character.isDigit(sql.charAt(j))) {
						for (i = j; i < n && Character.isDigit(sql.charAt(i)); i++) {
						}
					}
				}
				add(Token.NUMBER, sql.substring(start, i), start);
			} else if (isWordChar(c) || (c == '@' || c == ':') && i + 1 < n && (isWordChar(sql.charAt(i + 1)) || sql.charAt(i + 1) == '@')) {
				for (i++; i < n && (isWordChar(sql.charAt(i)) || sql.charAt(i) == '@' && c == '@' && i == start + 1); i++) {
				}
				add(c == '@' || c == ':' ? Token.PARAMETER : Token.WORD, sql.substring(start, i), start);
			} else {
				String two = sql.substring(i, Math.min(n, i + 2));
				int len = two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=") || two.equals("||") ? 2 : 1;
				i += len;
				add(c == '?' ? Token.PARAMETER : Token.SYMBOL, sql.substring(start, i), start);
			}
		}
		add(Token.END, "", n);
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}

	private void add(int type, String text, int offset) {
		tokens.add(new Token(type, text, offset + 1));
	}

	private static ReportException2 fail(String message, int offset) {
		return new ReportException2("SQL", message + " at position " + (offset + 1));
	}

	public Token next() {
		current = tokens.get(index);
		if (index < tokens.size() - 1) {
			index++;
		}
		return current;
	}

	public Token peek() {
		return current = tokens.get(index);
	}

	public Token peek(int ahead) {
		return tokens.get(Math.min(index + ahead, tokens.size() - 1));
	}

	/** Consumes the next token if it is the given word or symbol. */
	public boolean accept(String s) {
		if (peek().is(s)) {
			next();
			return true;
		}
		return false;
	}

	public Token expect(String s) throws ReportException2 {
		if (!peek().is(s)) {
			throw error("Expected " + s + " but found " + peek());
		}
		return next();
	}

	public boolean isAtEnd() {
		return tokens.get(index).type == Token.END;
	}

	/** Position of the token last looked at. */
	public int position() {
		return current == null ? 1 : current.position;
	}

	public ReportException2 error(String message) {
		return new ReportException2("SQL", message.contains(" at position ") ? message : message + " at position " + position());
	}
}
