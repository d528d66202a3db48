package BelviLin;

/** Static helpers over the statement tree. */
public class NodeUtils {
	/** Same column name (any case) and, when both are qualified, the same table reference. */
	public static boolean sameColumn(ColumnPair a, ColumnPair b) {
		if (a == null || b == null || !StringUtils.equalsIgnoreCase(a.getName(), b.getName())) {
			return false;
		}
		return a.getTable() == null || b.getTable() == null || StringUtils.equalsIgnoreCase(a.getEntity(), b.getEntity());
	}
}
