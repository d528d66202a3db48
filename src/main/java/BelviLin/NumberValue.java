package BelviLin;

import java.math.BigDecimal;

/** A numeric value: a BigDecimal, a Double, or null. */
public class NumberValue {
	protected Object value;

	public NumberValue(Object value) {
		this.value = value == null || value instanceof BigDecimal || value instanceof Double ? value
				: value instanceof Float ? (Object) ((Float) value).doubleValue() : new BigDecimal(value.toString().trim());
	}

	public Object getValue() {
		return value;
	}

	public boolean isNull() {
		return value == null;
	}
}
