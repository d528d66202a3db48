package BelviLin;

/**
 * This class implements an algebra walker that scans the entire parse tree and
 * extracts some information about it.
 * 
 */
class QueryScanner extends TreeVisitor {

	/** Indicates whether the query contains a join operation */
	private boolean joinFound = false;

	/** Indicates whether the query contains GROUP BY. */
	private boolean groupByFound = false;

	/** Indicates whether the query explicitly specifies windowing. */
	private boolean windowFound = false;

	/**
	 * Scans the algebra tree to extract useful informations.
	 * 
	 * @throws ReportException2
	 *             the query exception
	 */
	public void visitTree(final Node node) throws ReportException2 {
		try {
			visitNode(node);
		} catch (final Exception e) {
			throw ErrorUtils.wrap((Throwable) e);
		}
	}

	@Override
	protected boolean visitNode(final Node node) throws Exception {
		if(node instanceof ConstantRow) {
			if (((ConstantRow) node).isWindowed()) {
				windowFound = true;
			}
		}
		super.visitNode(node);
		return false;
	}

	@Override
	protected RowMetadata visitOperator(final RowMetadata rowset) throws Exception {
		if (rowset instanceof JoinOperator) {
			joinFound = true;
		}
		if (rowset instanceof GroupByOperator) {
			groupByFound = true;
		}
		return super.visitOperator(rowset);
	}

	/**
	 * Returns true, if the query contains a join operation, otherwise false.
	 * 
	 */
	public boolean isJoinFound() {
		return joinFound;
	}

	/**
	 * Returns true, if the query contains a GROUP BY operation, otherwise
	 * false.
	 * 
	 */
	public boolean isGroupByFound() {
		return groupByFound;
	}

	/**
	 * Returns true, if the query contains a SQL WINDOW definition, otherwise
	 * false.
	 * 
	 */
	public boolean isWindowFound() {
		return windowFound;
	}
}
