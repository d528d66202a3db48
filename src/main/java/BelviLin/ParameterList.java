package BelviLin;

import java.util.ArrayList;

class ParameterList extends ArrayList<Parameter> {
	/** The values in order, for the engine's parameter markers. */
	public Object[] values() {
		return stream().map(Parameter::getValue).toArray();
	}
}
