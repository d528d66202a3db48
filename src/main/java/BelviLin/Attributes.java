package BelviLin;

import java.util.Map;

class Attributes {
	public static KeyIterator keys(Map<String, String> map) {
		return new KeyIterator(map.keySet().iterator());
	}

	public static Object lookup(Map<String, String> map, String key) {
		return map.get(key);
	}
}
