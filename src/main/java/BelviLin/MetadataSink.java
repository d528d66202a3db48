/*
 * Callback interface, extending BaseCallbacks, that receives metadata events. Every method takes a
 * leading string argument. The events cover start and end markers, per-record start, detail and
 * end, flag arrays, and groups of value, count, descriptor, tag, blob, update and delete
 * notifications. None of the methods declares a checked exception, so an implementation cannot
 * report failure to the caller through one.
 */
package BelviLin;

public interface MetadataSink extends BaseCallbacks {
    void onRecordStart(String json, int index, String path);

    /**
     * Takes the same first three arguments as onRecordStart and onRecordEnd, plus a data string.
     */
    void onRecordDetail(String json, int index, String path, String data);

    void onRecordEnd(String json, int index, String path);

    void onFlags(String json, int index, boolean[] path);

    void onStart(String json);

    void onEnd(String json);

    void onValues(String json, String path, String data, String[] size);

    void onMixedValues(String json, String path, String data, boolean uri, String[] packageName, String[] remarks, int[] json2, String[] path2);

    void onTypedValues(String json, String path, String data, boolean uri, int[] packageName, String[] remarks);

    void onListValues(String json, String path, boolean json2, String[] path2, int[] data, String[] size);

    void onFlaggedValues(String json, String path, boolean json2, int[] path2, String[] data);

    void onCount(String json, String path, int data);

    void onDescriptor(String json, String path, int data, String size, String uri, String[] packageName, String[] remarks, boolean[] json2);

    void onTagged(String json, String path, int data, int size, String uri);

    /**
     * The only callback here that carries raw bytes, alongside an int and a long argument.
     */
    void onBlob(String json, String path, int data, long size, byte[] uri);

    void onLongValues(String json, String path, long data, boolean size, String[] uri, int[] packageName, String[] remarks);

    void onExtendedValues(String json, String path, long data, boolean uri, boolean packageName, boolean remarks, String[] json2, int[] path2, String[] data2);

    void onTypedUpdate(String json, String path, String data, boolean size, int[] uri, String[] packageName);

    void onListUpdate(String json, String path, boolean data, String[] size, int[] uri, String[] packageName);

    /**
     * Takes the same parameter types, in the same order, as onFlaggedDelete.
     */
    void onFlaggedUpdate(String json, String path, boolean data, int[] size, String[] uri);

    void onFlaggedDelete(String json, String path, boolean data, int[] size, String[] uri);


}
