package BelviLin;

class SystemVariables {
	/** A system variable reference (@@name, @@session.name...). */
	public static boolean isVariable(Expression e) {
		return e instanceof ParameterRef && ((ParameterRef) e).marker.startsWith("@@");
	}
}
