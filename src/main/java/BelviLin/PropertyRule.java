package BelviLin;

/** A property ReportValidator checks: its name and the name shown in messages. */
public class PropertyRule {
	public String name;
	public String displayName;
}
