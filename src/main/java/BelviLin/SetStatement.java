package BelviLin;

import java.util.ArrayList;
import java.util.List;

/** SET [GLOBAL|SESSION] name = value, @var = value, NAMES charset, ... */
public class SetStatement extends Node {
	final List<String> scopes = new ArrayList<>();
	final List<String> names = new ArrayList<>();
	final List<Expression> values = new ArrayList<>();

	public SetStatement(QueryVisitor context) {
		super(context);
	}

	public int size() {
		return names.size();
	}

	public String getName(int i) {
		return names.get(i);
	}

	/** GLOBAL, SESSION, @ for a user variable, or null. */
	public String getScope(int i) {
		return scopes.get(i);
	}

	/** The value as text (a string's value, a number or a word as written), null for NULL or a computed value. */
	public Object getValue(int i) {
		Expression e = values.get(i);
		return e instanceof Literal ? ((Literal) e).getValue() : e instanceof ColumnPair ? ((ColumnPair) e).getName() : null;
	}
}
