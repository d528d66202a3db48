/*
 * Callback interface for table and column metadata. It covers table lists, column and table
 * definitions, index, key, constraint, relation, option, statistic, size and partition details,
 * name entries and removals, and pairs. Most methods take several leading strings followed by long
 * runs of scalar and array arguments. None declares a checked exception.
 */
package BelviLin;

public interface ProtocolCallbacks {
    void onTableList(String path, int mask, String size, int[] data, String[] uri, String[] packageName, String[] remarks);

    void onColumnFlags(String json, int index, boolean[] defaultValue);

    /**
     * Shares its full parameter list with onColumnUpdate, so both can be routed to one handler.
     */
    void onColumnDefinition(String json, String path, String data, int index, long mask, String size, String uri, int packageName, long remarks, long data2, long json2, int path2, int data3, String size2, boolean uri2, int[] packageName2);

    void onIndexInfo(String json, String path, String data, boolean size, int[] uri);

    /**
     * Takes the same parameter types as onIndexInfo and onConstraint.
     */
    void onKeyInfo(String json, String path, String data, boolean size, int[] uri);

    /**
     * Paired in shape with onNameRemoved: a string, an int and a string.
     */
    void onNameEntry(String json, int path, String data);

    void onNameRemoved(String json, int path, String data);

    void onRelation(String json, String path, String data, String size, int[] uri);

    void onTableDefinition(String json, String path, String data, int index, int mask, int size, long uri, String packageName, String remarks, int data2, long json2, long path2, long data3, int size2, int uri2, String packageName2, String[] remarks2, boolean json3, int[] path3);

    void onSizeInfo(String json, String path, String data, long size, int uri, int[] packageName);

    void onConstraint(String json, String path, String data, boolean size, int[] uri);

    void onOption(String json, String path, String data, String size, int uri, boolean packageName, int[] remarks);

    void onStatistic(String json, String path, String data, long size, boolean uri, int[] packageName);

    /**
     * Passes many parallel arrays; nothing in the interface requires them to have equal lengths.
     */
    void onPartitionInfo(String json, String path, String data, int size, int[] uri, long[] packageName, String[] remarks, String[] json2, int[] path2, long[] data2, long[] size2, long[] uri2, int[] packageName2, int[] remarks2, String[] json3, int[] path3);

    void onEntryDetail(String json, int path, String data, String size);

    void onGroupDetail(String json, String path, String data, int size, String[] uri, int[] packageName);

    void onColumnUpdate(String json, String path, String data, int index, long mask, String size, String uri, int packageName, long remarks, long data2, long json2, int path2, int data3, String size2, boolean uri2, int[] packageName2);

    void onPair(String json, String path);

    void onFullDescription(String json, String path, String data, String size, String uri, boolean[] packageName, boolean[] remarks, String[] json2, String[] path2, String data2);

}
