package BelviLin;

import java.util.Hashtable;

/**
 * Class that encapsulates state information for single request.
 */

public class ClientRequestState {
    /**
     * A counter used for generating request ids
     */
    private static int counter = 1;
    /**
     * An object used for synchronization of request id generation
     */
    private static Object counterLock = new Object();
    
    /**
     * Numeric id of request.
     */
    private final int id;
    
    /**
     * Statement for this request
     */
    private ParsedStatement connection;
    
    /**
     * Request id
     */
    private String requestId = "";
    
    /**
     * Session id
     */
    private String sessionId = "";

    /**
     * Client-side state attributes
     */
    private Hashtable<String, Object> attributes;
    
    /**
     * Creates ClientRequestState with a generated request id
     * @param conn statement
     * @param reqId numeric id
     */
    public ClientRequestState(ParsedStatement conn, int reqId) {
        this.connection = conn;
        this.id = reqId;
        this.requestId = nextRequestId();
    }

    /**
     * Creates ClientRequestState using specified request id
     * @param conn statement
     * @param reqId numeric id
     */
    public ClientRequestState(ParsedStatement conn, int reqId, String requestID) {
        this.connection = conn;
        this.id = reqId;
        if (requestID != null && requestID.length() > 0) {
            this.requestId = requestID;
        } else {
            this.requestId = nextRequestId();
        }
    }

    /**
     * Creates ClientRequestState using specified request and session ids
     * @param conn statement
     * @param reqId numeric id
     */
    public ClientRequestState(ParsedStatement conn, int reqId, String requestID, String sessionID) {
        this.connection = conn;
        this.id = reqId;
        this.sessionId = sessionID;
        if (requestID != null && requestID.length() > 0) {
            this.requestId = requestID;
        } else {
            this.requestId = nextRequestId();
        }
    }

    /**
     * Returns statement
     * @return statement
     */
    public ParsedStatement getConnection() {
        return connection;
    }

    /**
     * Sets statement
     * @param conn new statement
     */
    public void setConnection(ParsedStatement conn) {
        this.connection = conn;
    }

    /**
     * Returns numeric id
     * @return numeric id
     */
    public int getId() {
        return this.id;
    }

    /**
     * Sets attributes so they can be retrieved in later phases of request
     * processing
     * @param attributes attributes
     */
    public void setAttributes(Hashtable<String, Object> attributes) {
        this.attributes = attributes;
    }

    /**
     * Gets attributes
     * @return attributes
     */
    public Hashtable<String, Object> getAttributes() {
        return attributes;
    }
    
    /**
     * Returns request id
     * @return request id
     */
    public String getRequestId() {
        return requestId;
    }
    
    /**
     * Returns session id
     * @return session id
     */
    public String getSessionId() {
         return sessionId;
    }
    
    /**
     * Generates a new request id
     * @return request id string
     */
    private String nextRequestId() {
         String reqID = "";
         synchronized(counterLock) {
              int localReqId = counter;
              if (counter >= Integer.MAX_VALUE - 1) {
                   counter = 0;
              }
              counter++;
              reqID = localReqId + "";
         }
         return reqID;
    }
}
