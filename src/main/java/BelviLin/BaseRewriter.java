package BelviLin;

import java.util.ArrayList;
import java.util.List;

/** Rewrites a statement tree in place; the parent, if any, runs after it on the same tree. */
public abstract class BaseRewriter {
	protected final BaseRewriter parent;
	protected final List<Exception> errors, exceptions;

	protected BaseRewriter(BaseRewriter parent, List<Exception> errors) {
		this.parent = parent;
		this.errors = exceptions = errors == null ? new ArrayList<>() : errors;
	}

	public abstract void rewrite(Node node, ColumnContext columns, Context context) throws Exception;

	/** rewrite, then the parent's; what fails goes to the error list instead of out. */
	public void run(Node node, ColumnContext columns, Context context) {
		try {
			rewrite(node, columns, context);
		} catch (Exception e) {
			errors.add(e);
			return;
		}
		if (parent != null) {
			parent.run(node, columns, context);
		}
	}
}
