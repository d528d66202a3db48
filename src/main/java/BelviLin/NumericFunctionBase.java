package BelviLin;

/** A numeric aggregate over a group: add(group, slot, value) per row, then result(group, slot). NULLs are skipped. */
public abstract class NumericFunctionBase {
	protected final FunctionName name;
	protected final ColumnInfo column;
	protected final ColumnList argColumns;

	protected NumericFunctionBase(FunctionName name, ColumnInfo column, ColumnList argColumns) {
		this.name = name;
		this.column = column;
		this.argColumns = argColumns;
	}

	/** VAR, VARP, STDEV or STDEVP by name, or null for another function. */
	public static NumericFunctionBase create(String function) {
		FunctionName f = FunctionName.find(function);
		return f == null ? null : new IncrementFunction(f, null, null);
	}

	protected abstract AggregateCalc getCalculator(CalcRowSet rowSet, int staticId, boolean useColumnExpressionSummary);

	protected abstract NumberValue accumulate(AggregateCalc calc, NumberValue value) throws Exception;

	protected abstract Object getResult(NumberValue calc);

	protected abstract Object squareRoot(NumberValue num);

	public int getPrecision() {
		return 34;
	}

	public void add(CalcRowSet group, int slot, Object value) throws Exception {
		AggregateCalc calc = getCalculator(group, slot, false);
		while (group.size() <= slot) {
			group.add(null);
		}
		group.set(slot, calc);
		if (value != null) {
			accumulate(calc, new NumberValue(value));
		}
	}

	/** VAR(P) = squared deviations / (n-1 | n), STDEV(P) its square root; null below 2 (sample) or 1 values, as a Double. */
	public Object result(CalcRowSet group, int slot) {
		AggregateCalc calc = group.size() <= slot ? null : group.getAt(slot);
		long n = calc == null ? 0 : calc.getCount();
		if (n < (name.sample ? 2 : 1)) {
			return null;
		}
		NumberValue v = NumericOps.divide(new NumberValue(getResult(calc)), name.sample ? n - 1 : n);
		Object r = name.root ? squareRoot(v) : v.getValue();
		return ((Number) r).doubleValue();
	}
}
