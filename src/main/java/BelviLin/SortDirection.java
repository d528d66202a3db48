package BelviLin;

public enum SortDirection {
	Asc, Desc
}
