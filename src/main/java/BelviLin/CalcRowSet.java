package BelviLin;

import java.util.ArrayList;

/** The aggregate states of one group, one per aggregate of the select list, by its index. */
public class CalcRowSet extends ArrayList<AggregateCalc> {
	public AggregateCalc getAt(int i) {
		return get(i);
	}
}
