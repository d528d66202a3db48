package BelviLin;

import java.util.ArrayList;

/** Base of the SQL expression tree (also called Expr). */
public abstract class Expression implements Cloneable {
	protected Token token;

	public boolean hasToken() {
		return token != null;
	}

	public Token getToken() {
		return token;
	}

	public boolean isConstant() {
		return false;
	}

	public void accept(Visitor visitor) throws Exception {
		visitor.visit(this);
	}

	/** Deep copy: subclasses copy their children in copyChildren. */
	@Override
	public Object clone() {
		try {
			Expression e = (Expression) super.clone();
			e.copyChildren();
			return e;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	protected void copyChildren() {
	}

	@Override
	public String toString() {
		return SqlFormatter.getInstance().format(this);
	}

	/** Deep copy of a tree part: expressions, statements, table references, join and order items, lists of them. */
	@SuppressWarnings("unchecked")
	static <T> T copy(T x) {
		if (x instanceof Expression) {
			return (T) ((Expression) x).clone();
		} else if (x instanceof Node) {
			return (T) ((Node) x).clone();
		} else if (x instanceof Expression2) {
			return (T) ((Expression2) x).clone();
		} else if (x instanceof JoinClause) {
			JoinClause j = (JoinClause) x;
			return (T) new JoinClause(j.getType(), copy(j.getTarget()), copy(j.getCondition()));
		} else if (x instanceof OrderItem) {
			OrderItem o = (OrderItem) x;
			return (T) new OrderItem(copy(o.getExpression()), o.getDirection());
		} else if (x instanceof ArrayList) {
			ArrayList<Object> list = (ArrayList<Object>) ((ArrayList<Object>) x).clone();
			list.replaceAll(Expression::copy);
			return (T) list;
		}
		return x;
	}
}
