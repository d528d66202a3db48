/*
 * Immutable bundle of the arguments for one request: pipeline, request state, parameter list,
 * offset, limit, a value, an operation type and a Hashtable, each stored by reference. forCall
 * builds the call-operation form from only a name and parameters.
 */
package BelviLin;

import java.util.Hashtable;

public class ExecuteCall {

    private final RequestPipeline sourceRef;
    private final ClientRequestState tableRef;
    private final ParameterList columnRef;
    private final int offset;
    private final Object value;
    private final int limit;
    /**
     * This field holds the OperationType. The Hashtable passed as parameters goes into headers,
     * which is what getParameters returns.
     */
    private final OperationType parameters;
    private final Hashtable headers;

    public ExecuteCall(final RequestPipeline source, final ClientRequestState table, final ParameterList column, final int offset, final Object value, final int limit, final OperationType op, final Hashtable parameters) {
        super();
        this.sourceRef = source;
        this.tableRef = table;
        this.columnRef = column;
        this.offset = offset;
        this.value = value;
        this.limit = limit;
        this.parameters = op;
        this.headers = parameters;
    }


    public static ExecuteCall forCall(final String name, final Hashtable parameters ) {
        // Carries no pipeline, state or column, with offset 0 and limit -1; the name travels as
        // the value.
        return new ExecuteCall(null, null, null, 0, name, -1, OperationType.CALL_OPERATION, parameters);
    }
    public ClientRequestState getTable() {
        return this.tableRef;
    }


    public RequestPipeline getSource() {
        return this.sourceRef;
    }


    public ParameterList getColumn() {
        return this.columnRef;
    }

    public int getOffset() {
        return this.offset;
    }

    public Object getValue() {
        return this.value;
    }

    public int getLimit() {
        return this.limit;
    }

    public Hashtable getParameters() {
        return this.headers;
    }
}
