package BelviLin;

public enum SetOperator {
	UNION("UNION"), UNION_ALL("UNION ALL"), EXCEPT("EXCEPT"), INTERSECT("INTERSECT");

	final String sql;

	SetOperator(String sql) {
		this.sql = sql;
	}
}
