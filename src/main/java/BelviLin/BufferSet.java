/*
 * Holds one reusable set of value buffers plus a request counter; clearAll empties every buffer
 * and zeroes the counter.
 */
package BelviLin;

/**
 * Contains set buffers to store internal engine data.
 */
public class BufferSet implements Cloneable {
    private FieldValue password1 = new FieldValue();

    private FieldValue password2 = new FieldValue();

    private FieldValue password3 = new FieldValue();

    private FieldValue password4 = new FieldValue();

    private int requestCount;

    private FieldValue iv = new FieldValue();

    private FieldValue data = new FieldValue();

    private FieldValue mac = new FieldValue();

    private FieldValue readOnlyKey = new FieldValue();

    private FieldValue readWriteKey = new FieldValue();

    /**
     * Clears all buffers and resets the counter.
     */
    public void clearAll() {
        password1.clear();
        password2.clear();
        password3.clear();
        password4.clear();
        requestCount = 0;
        iv.clear();
        data.clear();
        mac.clear();
        readOnlyKey.clear();
        readWriteKey.clear();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so a clone shares the same FieldValue instances as
        // its source and clearAll on either empties both; only requestCount is copied per
        // instance.
        return super.clone();
    }
}
