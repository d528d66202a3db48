package BelviLin;

public enum CompositeOperator {
	And, Or, Not
}
