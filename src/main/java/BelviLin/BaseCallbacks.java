package BelviLin;

public interface BaseCallbacks {
	void onServerAuthentication(String label, byte[] bytes, String source, String values, String string, boolean[] strict);

	void onColumnLists(String f, String first, String name, int[] nums, String[] tags, String[] urls, String[] comments);

	void onAttribute(String label, String type);
}
