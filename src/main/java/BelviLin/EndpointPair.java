package BelviLin;

class EndpointPair
{
	final ColumnPair first;
	final ColumnPair second;

	/**
	 * Creates new endpoint pair.
	 * 
	 * @param first First column.
	 * @param second Second column.
	 */
	public EndpointPair(ColumnPair first, ColumnPair second)
	{
		this.first = first;
		this.second = second;
	}

	/**
	 * Resolves the other endpoint.
	 * 
	 * @param column Column to match.
	 * @return Matching endpoint or <code>null</code>.
	 */
	public ColumnPair other(ColumnPair column)
	{
		if (NodeUtils.sameColumn(column, this.first))
		{
			return this.second;
		}

		// If matches the second endpoint...
		if (NodeUtils.sameColumn(column, this.second))
		{
			// Return first endpoint.
			return this.first;
		}

		// No match.
		return null;
	}
}
