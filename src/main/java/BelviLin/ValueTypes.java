package BelviLin;

/** How JsonBuilder writes a value: DEFAULT and STRING quoted, NUMBER and BOOLEAN bare, CUSTOM as raw JSON. */
public class ValueTypes {
	public static final int DEFAULT = 0, STRING = 1, NUMBER = 2, BOOLEAN = 3, CUSTOM = 4;
}
