package BelviLin;

/** Two values and the kind of the pair. */
class BasePair {
	public final Object first, second;
	public final int kind;

	BasePair(Object first, Object second, int kind) {
		this.first = first;
		this.second = second;
		this.kind = kind;
	}
}
