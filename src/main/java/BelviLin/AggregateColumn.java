package BelviLin;

public class AggregateColumn {
	public final String name;
	public int position = -1;

	public AggregateColumn(String name) { this.name = name; }
}
