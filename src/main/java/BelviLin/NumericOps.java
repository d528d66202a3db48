package BelviLin;

import java.math.BigDecimal;
import java.math.MathContext;

/** Arithmetic on NumberValues: BigDecimal when both are, else double. */
public class NumericOps {
	private static double d(Object v) {
		return ((Number) v).doubleValue();
	}

	private static boolean exact(Object a, Object b) {
		return a instanceof BigDecimal && b instanceof BigDecimal;
	}

	public static NumberValue add(NumberValue a, NumberValue b, int precision) {
		Object x = a.getValue(), y = b.getValue();
		return new NumberValue(exact(x, y) ? ((BigDecimal) x).add((BigDecimal) y, new MathContext(precision)) : (Object) (d(x) + d(y)));
	}

	public static NumberValue subtract(NumberValue a, NumberValue b, int precision) {
		Object x = a.getValue(), y = b.getValue();
		return new NumberValue(exact(x, y) ? ((BigDecimal) x).subtract((BigDecimal) y, new MathContext(precision)) : (Object) (d(x) - d(y)));
	}

	public static NumberValue divide(NumberValue a, long n) {
		Object x = a.getValue();
		return new NumberValue(x instanceof BigDecimal ? ((BigDecimal) x).divide(BigDecimal.valueOf(n), MathContext.DECIMAL128) : (Object) (d(x) / n));
	}
}
