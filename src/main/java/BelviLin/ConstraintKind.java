package BelviLin;

public enum ConstraintKind {
	CHECK
}
