/*
 * Holds an EdDSA curve id, checked once in the constructor and only read afterwards.
 */
package BelviLin;

import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;

class EdDsaParameterSpec implements Serializable, AlgorithmParameterSpec {

	/** algorithm id */
	private int curveId;

	public EdDsaParameterSpec(int algorithm) throws EngineException {
		// Any id other than 3, 4, 5 or 6 fails with error 280, so no instance holds an id outside
		// that set.
		if ((algorithm != 3)
				&& (algorithm != 4)
				&& (algorithm != 5)
				&& (algorithm != 6)) {
			throw new EngineException(280, "Invalid EdDSA algorithm.");
		}
		this.curveId = algorithm;
	}

	public int getCurveId() {
		return curveId;
	}

}
