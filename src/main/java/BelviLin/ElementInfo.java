package BelviLin;

/** One XML/JSON parse event: its type, name, depth, path, value, namespace and position. */
class ElementInfo {
	public int type, level, line, column, offset;
	public String name, path, value, namespace, prefix;
}
