/*
 * Forwards every MetadataSink event unchanged to an optional MetadataListener and drops events
 * when no listener is set. It also owns a MetadataWriter, built in the constructor with this
 * object as its sink and set up with fixed settings. That writer is reachable only through
 * readText. Each callback checks the listener for null on every call, so the listener may stay
 * null for the object's whole life.
 */
package BelviLin;

public class DelegatingLexerListener implements MetadataSink {
    /**
     * Created and configured in the constructor; readText is the only method that uses it
     * afterwards.
     */
    private MetadataWriter w = null;
    /**
     * Null means every callback below does nothing.
     */
    private MetadataListener l = null;

    public DelegatingLexerListener() {
        // With no listener and no owner object, events are discarded and the writer is given this
        // as its owner.
        this(null);
    }

    public DelegatingLexerListener(MetadataListener listener) {
        this(listener, null);
    }

    public DelegatingLexerListener(MetadataListener listener, Object object) {

        this.l = listener;
        try {
            // The second argument falls back to this when no object is given, so the writer never
            // gets null there.
            w = new MetadataWriter(this, (object == null) ? this : object);
            // The flag is held true only while the fixed settings below are applied.
            w.initializing = true;
            w.setActive(false);
            w.setFirewallType(0);
            w.setRemotePort(21);
            w.setPassiveMode(false);
            // An EngineException from any setter ends the block, so the settings after it keep
            // whatever values the writer had, and the exception is not reported.
            w.setTransferMode(3);
        } catch (EngineException ex) {
        }
        // Sits after the try block, so the flag is reset even when one of the setters threw.
        w.initializing = false;
    }

    public String readText(String string) {
        try {
            // A checked EngineException is rethrown as EngineRuntimeException, so callers need not
            // declare it and can still reach the cause.
            return w.config(string);
        } catch (EngineException ex) {
            throw new EngineRuntimeException(ex);
        }
    }

    @Override
    public void onValues(String label, String s1,
            String s2, String s[]) {
        // The arrays are passed as the same references, so the listener and the caller see each
        // other's later changes to their contents.
        if (l != null) {
            l.onValues(label, s1, s2, s);
        }
    }

    @Override
    public void onStart(String label) {
        if (l != null) {
            l.onStart(label);
        }
    }

    @Override
    public void onFlags(String status, int size, boolean flags[]) {
        if (l != null) {
            l.onFlags(status, size, flags);
        }
    }

    @Override
    public void onTypedValues(String id, String value1,
            String name, boolean display, int type[], String values[]) {
        if (l != null) {
            l.onTypedValues(id, value1, name, display, type, values);
        }
    }

    @Override
    public void onFlaggedValues(String value1, String value2, boolean isString,
            int lineNumber[], String value3[]) {
        if (l != null) {
            l.onFlaggedValues(value1, value2, isString, lineNumber, value3);
        }
    }

    @Override
    public void onMixedValues(String type, String name, String cs, boolean isFull, String info[], String source[], int len[], String object[]) {
        if (l != null) {
            l.onMixedValues(type, name, cs, isFull, info, source, len, object);
        }
    }

    @Override
    public void onFlaggedUpdate(String name, String type, boolean primary, int pos[], String data[]) {
        if (l != null) {
            l.onFlaggedUpdate(name, type, primary, pos, data);
        }
    }

    @Override
    public void onEnd(String label) {
        if (l != null) {
            l.onEnd(label);
        }
    }

    @Override
    public void onTagged(String source, String column, int startLine, int endLine, String text) {
        if (l != null) {
            l.onTagged(source, column, startLine, endLine, text);
        }
    }

    @Override
    public void onRecordStart(String name, int id, String text) {
        if (l != null) {
            l.onRecordStart(name, id, text);
        }
    }

    @Override
    public void onFlaggedDelete(String name, String category, boolean primary, int positions[], String strings[]) {
        if (l != null) {
            l.onFlaggedDelete(name, category, primary, positions, strings);
        }
    }

    @Override
    public void onLongValues(String text, String string, long major, boolean ascend, String fields[], int facets[], String orders[]) {
        if (l != null) {
            l.onLongValues(text, string, major, ascend, fields, facets, orders);
        }
    }

    @Override
    public void onListUpdate(String value1, String value2, boolean localVariable, String source[], int int1[], String int2[]) {
        if (l != null) {
            l.onListUpdate(value1, value2, localVariable, source, int1, int2);
        }
    }

    @Override
    public void onListValues(String value1, String value2,
            boolean isString, String value3[], int value4[], String value5[]) {
        if (l != null) {
            l.onListValues(value1, value2, isString, value3, value4, value5);
        }
    }

    @Override
    public void onTypedUpdate(String name, String type, String kind, boolean extra, int len[], String data[]) {
        if (l != null) {
            l.onTypedUpdate(name, type, kind, extra, len, data);
        }
    }

    @Override
    public void onExtendedValues(String name, String type, long number, boolean positive, boolean negative, boolean empty, String values[], int counts[], String labels[]) {
        if (l != null) {
            l.onExtendedValues(name, type, number, positive, negative, empty, values, counts, labels);
        }
    }

    @Override
    public void onRecordDetail(String value1, int value2, String value3, String value4) {
        if (l != null) {
            l.onRecordDetail(value1, value2, value3, value4);
        }
    }

    @Override
    public void onRecordEnd(String value1, int value2, String value3) {
        if (l != null) {
            l.onRecordEnd(value1, value2, value3);
        }
    }

    @Override
    public void onServerAuthentication(String label, byte[] bytes, String source, String values, String string, boolean strict[]) {
        if (l != null) {
            l.onServerAuthentication(label, bytes, source, values, string, strict);
        }
    }

    @Override
    public void onColumnLists(String f, String first, String name, int nums[], String tags[], String urls[], String comments[]) {
        if (l != null) {
            l.onColumnLists(f, first, name, nums, tags, urls, comments);
        }
    }

    @Override
    public void onAttribute(String label, String type) {
        if (l != null) {
            l.onAttribute(label, type);
        }
    }

    @Override
    public void onCount(String name, String source, int limit) {
        if (l != null) {
            l.onCount(name, source, limit);
        }
    }

    @Override
    public void onBlob(String name, String type, int number, long limit, byte[] ba) {
        if (l != null) {
            l.onBlob(name, type, number, limit, ba);
        }
    }

    @Override
    public void onDescriptor(String name, String description, int indexes, String question, String source, String types[], String type[], boolean required[]) {
        // Any method added to MetadataSink must be implemented here too, and the same null check
        // keeps a missing listener harmless.
        if (l != null) {
            l.onDescriptor(name, description, indexes, question, source, types, type, required);
        }
    }
}
