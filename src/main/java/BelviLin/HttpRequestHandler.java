/*
 * Sends one HTTP request and streams the response body into a DataWriter. The handler listens to
 * its HttpConnection, feeds binary body chunks to a ChunkWriter, and writes text it receives
 * through onTextChunk into the writer. It also copies the start of the body into responseBuffer so
 * failures can be turned into typed errors by status code. sendRequest executes, flushes, closes
 * the writer and always disconnects. A failure captured inside a chunk callback is held in
 * pendingError and raised only after the connection is closed. The static helpers build the
 * authenticated request and an XML or JSON writer.
 */
package BelviLin;

import java.util.Hashtable;

public class HttpRequestHandler implements HttpEventListener, ChunkListener{
    protected HttpConnection connection;
    protected DataWriter writer;
    private ChunkWriter chunkWriter;
    private ResponseBuffer responseBuffer = new ResponseBuffer();
    protected Exception pendingError = null;

    public HttpRequestHandler(HttpTransport endpoint, DataWriter output)
            throws ReportException2{
        // The connection reports its events back to this handler, and the chunk writer is given
        // this handler as its listener.
        connection = new HttpConnection(endpoint);
        connection.setListener(this);
        writer = output;
        chunkWriter = new ChunkWriter(4096, endpoint.getEncoding(), this);
    }

    protected void sendRequest(String method)
            throws ReportException2{
        try{
            connection.execute(method);
            // Flushes before closing the writer, so any text still held by the chunk writer
            // reaches the writer first.
            chunkWriter.flush();
            if (writer != null)
                writer.close();
        }
        catch (Exception x){
            // handleHttpError throws on every path, so after an exception the finally block
            // disconnects and the error propagates; the pendingError check below runs only after a
            // clean exchange.
            handleHttpError(x);
        }
        finally{
            connection.disconnect();
        }
        // Errors stored by onBinaryChunk are raised here, after disconnecting, through the same
        // status-code mapping.
        if (pendingError != null)
            handleHttpError(pendingError);
    }

    public static HttpRequest createRequest(ResultRow params, RequestContext context)
            throws ReportException2{
        // Base URL and timeout come from the request context; the bearer token is taken from the
        // "Token" entry of params.
        HttpRequest endpoint = new HttpRequest(params, ColumnResolver.getBaseUrl(context), ColumnResolver.getTimeout(context));
        endpoint.setAuthScheme("OAUTH");
        endpoint.setAuthorization("Bearer " + params.get("Token"));
        return endpoint;
    }

    /**
     * "xml" in any letter case selects an XML writer; every other format value gets a JSON writer
     * with the same settings. Namespaces are applied only when the table is non-empty. rootTag is
     * split on semicolons into a path, so "data;items" yields the path data then items.
     */
    public static DataWriter createWriter(RequestContext context, String format, FieldMapping map, String rootTag, Hashtable namespaces)
            throws ReportException2{
        if (StringHelper.equalsIgnoreCase("xml", format)){
            XmlDataWriter stream = new XmlDataWriter(context);
            stream.setMapping(map);
            stream.setSeparator('_');
            stream.setMode(1);
            if (namespaces != null && namespaces.size() > 0)
                stream.setNamespaces(namespaces);
            if (! StringHelper.isEmpty(rootTag))
                stream.setRootPath(StringHelper.toArray(StringHelper.splitTrimmed(rootTag, ";")));
            return stream;
        }
        else{
            JsonDataWriter stream = new JsonDataWriter(context);
            stream.setMapping(map);
            stream.setSeparator('_');
            stream.setMode(1);
            if (namespaces != null && namespaces.size() > 0)
                stream.setNamespaces(namespaces);
            if (! StringHelper.isEmpty(rootTag))
                stream.setRootPath(StringHelper.toArray(StringHelper.splitTrimmed(rootTag, ";")));
            return stream;
        }
    }

    public static DataWriter createWriterWithoutHeaders(RequestContext context, String format, FieldMapping map, String rootTag)
            throws ReportException2{
        // Passing null namespaces means no namespaces are set on the writer.
        return createWriter(context, format, map, rootTag, null);
    }

    /**
     * Maps the failure by status code. A 404, or a 400 whose body mentions "Object Not Found",
     * becomes a not-found error. A 429 becomes retryable error 262148. A 500 with a body becomes
     * 262149 carrying the body text. A 403 mentioning ApplicationAuthorizationFailed, or a 401
     * mentioning "Token expired" or AuthenticationFailed, becomes auth error 262146. Anything
     * else, such as a 401 with another body, falls through to wrapping the original exception.
     */
    private void handleHttpError(Exception ex)
            throws ReportException2{
        Exception error = ex;
        // Only the start of the body is kept, so the text quoted in messages may be truncated.
        String text = responseBuffer.toString();
        if ((connection.getStatusCode() != 404) && ((connection.getStatusCode() != 400) || ! StringHelper.contains(text, "Object Not Found", true))){
            if (connection.getStatusCode() == 429){
                ReportException2 result = ErrorUtils.createWithCause(new ErrorBuilder.Builder().code(262148).source(ErrorSource.HTTP).property(ErrorFactory.MESSAGE_KEY, "Retry this request").property("http.status_code", StringHelper.valueOf(connection.getStatusCode())).build(), error);
                // When the error carries no non-negative retry delay, a delay of 60000 ms is set
                // so callers wait one minute before retrying.
                if (ErrorUtils.getRetryDelay(result) < 0)
                    ErrorUtils.setRetryDelay(result, 60000);
                throw result;
            }
            else if ((connection.getStatusCode() == 500) && !StringHelper.isEmpty(text))
                throw ErrorUtils.create(new ErrorBuilder.Builder().source(ErrorSource.HTTP).code(262149).property("http.status_code", StringHelper.valueOf(connection.getStatusCode())).property(ErrorFactory.MESSAGE_KEY, ErrorUtils.describe(error) + ": " + text).build());
            else if ((connection.getStatusCode() == 403 && StringHelper.contains(text, "ApplicationAuthorizationFailed", true)) || (connection.getStatusCode() == 401 && (StringHelper.contains(text, "Token expired", true) || StringHelper.contains(text, "AuthenticationFailed", true))))
                throw ErrorUtils.createAuthError(new ErrorBuilder.Builder().source(ErrorSource.HTTP).code(262146).property("http.status_code", StringHelper.valueOf(connection.getStatusCode())).property(ErrorFactory.MESSAGE_KEY, ErrorUtils.describe(error) + ": " + text).build());
        }
        else
            throw ErrorFactory.notFound("The resource was not found", error);
        throw ErrorUtils.wrap(error);
    }

    protected void setRequestBody(String payload)
            throws ReportException2{
        // Without a connection the body is silently ignored.
        if (connection != null){
            connection.setBody(payload);
        }
    }

    @Override
    public void onBinaryChunk(int encoding, long id, int length, byte[] buffer){
        // Only chunks with encoding 1 are handled; chunks with other encodings are dropped.
        if (encoding == 1){
            try{
                // only the start of the response is kept for error reporting
                if (responseBuffer.size() < 1024)
                    responseBuffer.append(buffer);
                // After the first write failure, later chunks skip the chunk writer but can still
                // add to the error text.
                if (pendingError == null)
                    chunkWriter.write(buffer, 0, buffer.length);
            }
            catch (Exception x){
                // The failure is stored rather than thrown because this callback declares no
                // exceptions; sendRequest raises it after disconnecting.
                pendingError = ErrorUtils.wrap(x);
            }
        }
    }

    @Override
    public void onTextChunk(char[] buffer, int offset, int length)
            throws Exception{
        // With no writer the text is discarded.
        if (writer != null)
            writer.write(buffer, offset, length);
    }

    /**
     * This and the following callbacks have empty bodies, so those connection events are ignored.
     */
    @Override
    public void onStringField(int flags, String text){
    }

    @Override
    public void onNamedField(String name, int code, String text){
    }

    @Override
    public void onIndexedString(int index, String text){
    }

    @Override
    public void onIntField(int code){
    }

    @Override
    public void onCodedString(int code, String text){
    }

    @Override
    public void onPairString(String first, String second){
    }

    @Override
    public void onTripleString(int code, String first, String second){
    }

    @Override
    public void onBooleanArray(String name, boolean[] flags){
    }

    @Override
    public void onSixFields(String first, String second, String third, String fourth, String fifth, boolean flag){
    }

    @Override
    public void onBytesWithFlags(byte[] data, String first, String second, String third, boolean[] flags){
    }

    @Override
    public void onSingleString(String text){
    }

    @Override
    public void onIntValue(int value){
    }

    @Override
    public void onMixedFields(String name, int code, String text){
    }
}
