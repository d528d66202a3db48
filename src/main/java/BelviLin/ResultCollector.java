/*
 * Result source that stores rows, columns and parameters in vectors. It forwards progress and log
 * events to the source object when that object implements ResultListener, and drops them
 * otherwise.
 */
package BelviLin;

import java.util.Vector;

public class ResultCollector extends ResultSourceBase<ResultItem, Object, ResultState>
{
	private Vector rows = new Vector();
	private Vector columns = new Vector();
	private Vector parameters = new Vector();
	private ResultListener listener = null;

	public ResultCollector(Object source, Object owner)
	{
		super(source, owner, 0);
		if (source instanceof ResultListener)
		{
			this.listener = (ResultListener)source;
		}
	}

	@Override
	protected ResultState createState()
	{
		return new ResultState();
	}

	@Override
	protected Vector getRows()
	{
		// Each getter recreates its vector if the field was set to null, so callers receive a
		// non-null vector.
		if (this.rows == null)
		{
			this.rows = new Vector();
		}

		return this.rows;
	}

	@Override
	protected Vector getColumns()
	{
		if (this.columns == null)
		{
			this.columns = new Vector();
		}

		return this.columns;
	}

	@Override
	protected Vector getParameters()
	{
		if (this.parameters == null)
		{
			this.parameters = new Vector();
		}

		return this.parameters;
	}

	/**
	 * cancel is handed on as the same array, so a flag the listener sets in it is visible to the
	 * caller.
	 */
	@Override
	public void onProgress(int kind, int count, boolean[] cancel)
	{
		if (this.listener != null)
		{
			this.listener.onProgress(kind, count, cancel);
		}
	}

	@Override
	public void onLog(int level, String message, String source, long timestamp, String category, String detail, String extra)
	{
		if (this.listener != null)
		{
			this.listener.onLog(level, message, source, timestamp, category, detail, extra);
		}
	}
}
