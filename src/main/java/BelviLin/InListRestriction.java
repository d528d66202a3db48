package BelviLin;

/** How an IN list on a column may be sent: RestrictedIn = at most size values per request; Ultimate = all in one (size -1). */
public class InListRestriction {
	public enum Kind {
		RestrictedIn, Ultimate
	}

	public final Kind kind;
	public final int size;

	public InListRestriction(Kind kind, int size) {
		this.kind = kind;
		this.size = size;
	}
}
