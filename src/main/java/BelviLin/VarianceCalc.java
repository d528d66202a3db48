package BelviLin;

import java.math.BigDecimal;

/** Welford state: the running mean; the value is the sum of squared deviations. */
public class VarianceCalc extends AggregateCalc {
	private NumberValue mean = new NumberValue(BigDecimal.ZERO);

	public NumberValue getMean() {
		return mean;
	}

	public void setMean(NumberValue mean) {
		this.mean = mean;
	}
}
