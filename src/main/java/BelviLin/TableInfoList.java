package BelviLin;

public class TableInfoList {
	private final MetadataResult[] items;

	public TableInfoList(MetadataResult[] items) { this.items = items; }

	public MetadataResult[] getItems() { return items; }
}
