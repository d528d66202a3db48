/*
 * Forwards each ParserEvents callback to an optional ParserListener and drops it when none is set.
 * It also owns a ParserWriter configured in the constructor. writeText and writeEntry send
 * CommandMessages through that writer, and readText reads a config value from it. All three
 * rethrow EngineException as the unchecked EngineRuntimeException.
 */
package BelviLin;

public class DelegatingParserListener implements ParserEvents {
    /**
     * Built once in the constructor with this object as its event sink, and shared by the write
     * and read methods.
     */
    private ParserWriter w = null;
    private ParserListener l = null;

    public DelegatingParserListener() {
        this(null);
    }

    public DelegatingParserListener(ParserListener listener) {
        this(listener, null);
    }

    public DelegatingParserListener(ParserListener listener, Object object) {

        this.l = listener;
        try {
            // When no object is given, this stands in as the writer's owner, so the second
            // argument is never null.
            w = new ParserWriter(this, (object == null) ? this : object);
            w.initializing = true;
            w.setActive(false);
            w.setRemotePort(0);
            w.setLocalHost("");
            w.setLocalPort(0);
            // If an earlier setter throws an EngineException, this and any other remaining
            // settings are skipped without notice.
            w.setTimeout(60);
        } catch (EngineException ex) {
        }
        w.initializing = false;
    }

    public void writeText(String string) {
        try {
            // Each call sends exactly one CommandMessage built from the whole string.
            w.send(new CommandMessage(string));
        } catch (EngineException ex) {
            throw new EngineRuntimeException(ex);
        }
    }

    public void writeEntry(int a, String b, String cmd, String name) {
        try {
            // The four values go into a single CommandMessage in the order given.
            w.send(new CommandMessage(a, b, cmd, name));
        } catch (EngineException ex) {
            throw new EngineRuntimeException(ex);
        }
    }

    public String readText(String string) {
        try {
            return w.config(string);
        } catch (EngineException ex) {
            throw new EngineRuntimeException(ex);
        }
    }

    @Override
    public void onNotice(int recordID, String text) {
        // With a null listener the notice is dropped, as it is for every other callback.
        if (l != null) {
            l.onNotice(recordID, text);
        }
    }

    @Override
    public void onItem(String source, int sourceID, String code) {
        if (l != null) {
            l.onItem(source, sourceID, code);
        }
    }

    @Override
    public void onWarning(int funcID, String funcSource) {
        if (l != null) {
            l.onWarning(funcID, funcSource);
        }
    }

    @Override
    public void onError(int funcID, String funcSource) {
        if (l != null) {
            l.onError(funcID, funcSource);
        }
    }

    @Override
    public void onProgress(String source, int sourceID) {
        if (l != null) {
            l.onProgress(source, sourceID);
        }
    }

    @Override
    public void onReply(int index, String input, String function) {
        if (l != null) {
            l.onReply(index, input, function);
        }
    }

    @Override
    public void onRowData(String calltype, int op, String sp,
            int rowCount, String record, int[] params) {
        if (l != null) {
            l.onRowData(calltype, op, sp, rowCount, record, params);
        }
    }

    @Override
    public void onRow(String source, int level, String call, int parameters, String partRec) {
        if (l != null) {
            l.onRow(source, level, call, parameters, partRec);
        }
    }

    @Override
    public void onRowRange(String name, int paramName, String res, int rows, String seq, int start, int end) {
        if (l != null) {
            l.onRowRange(name, paramName, res, rows, seq, start, end);
        }
    }

    @Override
    public void onServerAuthentication(byte[] matrix, String cat, String array, String times, boolean[] flags) {
        if (l != null) {
            l.onServerAuthentication(matrix, cat, array, times, flags);
        }
    }

    @Override
    public void onStatus(String Source) {
        if (l != null) {
            l.onStatus(Source);
        }
    }
}
