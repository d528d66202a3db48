/*
 * Handles a MySQL COM_STMT_EXECUTE packet. It finds the prepared statement by id and decodes the
 * binary parameter block: flags, iteration count, null bitmap, optional parameter types and
 * values. Long data sent earlier is then appended to string parameters. The statement runs with
 * positional parameters and the result is wrapped either as a write result or as a streamed result
 * set.
 */
package BelviLin;

import java.nio.charset.Charset;

/**
 * COM_STMT_EXECUTE packet handler.
 */
final class ExecuteRequestHandler extends AbstractExecuteCommand {
    private final PreparedStatementRegistry preparedStatements;

    public ExecuteRequestHandler(TaskContext context, SessionState connection, PreparedStatementRegistry preparedStatements) {
        super(context, connection);
        this.preparedStatements = preparedStatements;
    }

    @Override
    public CountingTask execute(ClientQuery request) throws Exception {
        context.log(2, context.getSessionId(), ClientQuery.commandName(request.getCommand()) + " " + request.getStatementId());

        long statementId = request.getStatementId();
        byte[] paramBuffer = request.getPayload();

        // An unknown or already closed statement id becomes an error before any of the payload is
        // read.
        PreparedStatementInfo stmt = preparedStatements.get(statementId);
        if (stmt == null) {
            throw ErrorUtils.wrap(new ErrorBuilder(Messages.get("No prepared SQL statement.")));
        }

        PacketReader reader = new PacketReader(paramBuffer);
        int numOfParams = stmt.parameters.length;
        Charset clientCharset = context.getCharset();
        int charLength = context.getCharsetCode();

        int[] types = new int[numOfParams];
        Object[] values = new Object[numOfParams];
        // The flags byte and the iteration count are read only to move past them.
        reader.readByte(); // flags

        reader.readInt(); // number of iterations
        if (numOfParams > 0) {
            // The null bitmap has one bit per parameter: 10 parameters take (10 + 7) / 8 = 2
            // bytes, and parameter 9 is bit 1 of byte 1.
            byte[] nullMaskArray = reader.readBytes((numOfParams + 7) / 8);
            // Types are sent only when this byte is 1; otherwise every entry in types stays 0.
            int bufferType = reader.readByte();
            // Field's type.
            if (bufferType == 1) {
                for (int i = 0; i < numOfParams; i++) {
                    // The mask clears the top bit, so 0x80FD reads as 253.
                    types[i] = reader.readShort() & 0x7fff; // skip byte for client flags
                }
            }
            for (int i = 0; i < numOfParams; i++) {
                boolean isNull = (nullMaskArray[i / 8] & (1 << (i % 8))) > 0;
                // Parameters sent as long data are skipped here, leaving their value null until
                // the loop below.
                if (stmt.longData[i] != null) {
                    continue; // processed via "send long data" packet.
                }
                Object paramValue;
                if (isNull) {
                    paramValue = null;
                } else {
                    paramValue = ColumnTypes.readBinaryValue(types[i], reader, clientCharset);
                }
                values[i] = paramValue;
            }
        }

        // append long data to the text value of string parameters
        for (int i = 0; i < numOfParams; i++) {
            byte[] v = (byte[]) stmt.longData[i];
            if (v != null) {
                final int type = types[i];
                // VARCHAR, VAR_STRING and STRING column types
                if (type == 15 || type == 253 || type == 254) {
                    Object current = values[i];
                    StringBuilder textSB = new StringBuilder();
                    if (current != null) {
                        textSB.append((String) current);
                    }
                    // Decoded with the client charset code, then appended after any inline text.
                    textSB.append(TextDecoder.decode(v, charLength));
                    values[i] = textSB.toString();
                }
            }
        }

        ParameterList parameterList = new ParameterList();

        for (int i = 0; i < numOfParams; i++) {
            // Parameters are named "1", "2" and so on, in packet order.
            parameterList.add(new Parameter("" + (i + 1), values[i]));
        }
        ResultCursor r = getExecutor(stmt.databaseName).execute(stmt.statement, parameterList);

        // Statements that are not queries return only their update count.
        if (!stmt.statement.isQuery()) {
            return new WriteTask(context, new WriteParams(r.getUpdateCount(), 0, 0, ""), false);
        }

        try {
             Column[] cols = ColumnFactory.fromCursor(r, context.getColumnFlags());
             StreamedResultSet rs = new StreamedResultSet(stmt.databaseName, cols, r);
             // Marked done at once because the rows are streamed from the open cursor.
             rs.setDone(true);
             return new ResultSetResponse(context, connection, rs, false);
         } catch (Exception ex) {
             // On failure the cursor is closed, any error from closing is ignored, and the
             // original exception is rethrown.
             if (r != null) {
                 try {
                     r.close();
                 } catch (Exception ignore) {
                 }
             }
             throw ex;
         }
    }
}
