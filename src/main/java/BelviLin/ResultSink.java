/*
 * Write-side interface taking flag arrays, counts, single records, name lists with null markers,
 * and blob chunks with an offset and length.
 */
package BelviLin;

public interface ResultSink {
    void writeFlags(int mask, boolean[] flags);

    void writeCount(int count);

    void writeRecord(String json, int index, int offset, String data, boolean[] row);

    void writeNames(String[] names, boolean[] nulls);

    void writeBlob(byte[] chunk, String type, long offset, int length);
}
