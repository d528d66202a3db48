package BelviLin;

/** A column of a report: its name, QuickBooks column type, the row value holding it (columnvalueN) and its title. */
public class ReportColumn {
	public String name;
	public String type;
	public String valueName;
	public String title;
}
