/*
 * Accumulates the running sum of squared deviations used for variance, updating the mean in the
 * same pass, with the state for each row set kept in VarianceCalc objects.
 */
package BelviLin;

import java.math.BigDecimal;

public class IncrementFunction extends NumericFunctionBase {
   public IncrementFunction(FunctionName name, ColumnInfo col, ColumnList argColumns) {
      super(name, col, argColumns);
   }

   @Override
   protected AggregateCalc getCalculator(CalcRowSet rowSet, int staticId, boolean useColumnExpressionSummary) {
      // Reuses the calculator stored at staticId, or starts a new VarianceCalc when the row set
      // has none at that index yet.
      return rowSet.size() <= staticId ? new VarianceCalc() : (AggregateCalc)rowSet.getAt(staticId);
   }

   @Override
   protected NumberValue accumulate(AggregateCalc argCalc, NumberValue s) throws Exception {
      VarianceCalc calc = (VarianceCalc)argCalc;
      // Step with old mean m and count c: the new mean is m + (s - m)/(c+1), and the term added is
      // (s - m)(s - newMean). For example, m=2, c=1, s=4 gives a new mean of 3 and a term of
      // 2*1=2.
      long n = calc.getCount() + 1L;
      NumberValue total = calc.getMean();
      NumberValue nvalue = NumericOps.subtract(s, total, this.getPrecision());
      NumberValue svalue = NumericOps.add(total, NumericOps.divide(nvalue, n), this.getPrecision());
      calc.setMean(svalue);
      svalue = NumericOps.subtract(s, svalue, this.getPrecision());
      Object a = nvalue.getValue();
      Object b = svalue.getValue();
      NumberValue result;
      // Multiplies exactly only when both differences are BigDecimal; otherwise both are converted
      // to double.
      if (a instanceof BigDecimal && b instanceof BigDecimal) {
         result = new NumberValue(((BigDecimal)a).multiply((BigDecimal)b));
      } else {
         double daux = a instanceof BigDecimal ? ((BigDecimal)a).doubleValue() : (Double)a;
         double daux2 = b instanceof BigDecimal ? ((BigDecimal)b).doubleValue() : (Double)b;
         result = new NumberValue(daux * daux2);
      }

      // The first term becomes the value and later terms are added to it; the count is then
      // increased.
      Object currentResult = argCalc.isNull() ? result.getValue() : NumericOps.add(argCalc, result, this.getPrecision()).getValue();
      argCalc.setValue(currentResult);
      argCalc.increment();
      return argCalc;
   }

   @Override
   protected Object getResult(NumberValue argCalc) {
      return argCalc.getValue();
   }

   /**
    * Null stays null. A BigDecimal is rooted through double, so any precision beyond double is
    * lost.
    */
   protected Object squareRoot(NumberValue num) {
      if (num.isNull()) {
         return null;
      } else {
         Object value = num.getValue();
         return value instanceof BigDecimal ? new BigDecimal(Math.sqrt(((BigDecimal)value).doubleValue())) : Math.sqrt((Double)value);
      }
   }
}
