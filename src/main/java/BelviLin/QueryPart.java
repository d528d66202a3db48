package BelviLin;

public enum QueryPart {
	Columns, Where, OrderBy
}
