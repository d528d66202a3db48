package BelviLin;

import java.util.Iterator;

class KeyIterator {
	private final Iterator<String> keys;

	KeyIterator(Iterator<String> keys) {
		this.keys = keys;
	}

	public boolean hasNext() {
		return keys.hasNext();
	}

	public Object next() {
		return keys.next();
	}
}
