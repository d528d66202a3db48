package BelviLin;

import java.util.Vector;

/** A source of result rows (items of type I) for an owner; keeps its reading state (S) and reports progress and log lines. */
abstract class ResultSourceBase<I, O, S> {
	protected final Object source, owner;
	protected final int flags;

	protected ResultSourceBase(Object source, Object owner, int flags) {
		this.source = source;
		this.owner = owner;
		this.flags = flags;
	}

	protected abstract S createState();

	protected abstract Vector getRows();

	protected abstract Vector getColumns();

	protected abstract Vector getParameters();

	/** Progress of a kind of step; a listener sets cancel[0] to stop. */
	public abstract void onProgress(int kind, int count, boolean[] cancel);

	public abstract void onLog(int level, String message, String source, long timestamp, String category, String detail, String extra);
}
