/*
 * Handles one MySQL-protocol client connection. The expected call order is constructor, then init,
 * then start, then onData for each chunk of received bytes. init sets up the context and the
 * capability flags; start creates the AuthHandler and sends the greeting; onData reads the
 * AuthHandler's state, so it relies on start having run. onData feeds bytes into a PacketReader
 * and processes every complete packet: it authenticates until the AuthHandler reports
 * Authenticated, then parses ClientQuery objects for the subclass's executeQuery. Failures are
 * logged through the callback and usually answered with an error packet, and several of them close
 * the connection.
 */
package BelviLin;

import java.nio.charset.Charset;

abstract class MysqlProtocolHandler implements ProtocolHandler
{
    private ServerTransport transport;
    /**
     * Per-connection id from nextSessionId, passed into the greeting.
     */
    private int sessionId;
    /**
     * Capability flags read in init and handed to the PacketReader; both the reader and the packet
     * peek use them.
     */
    private long serverFlags;
    /**
     * Null until start runs; start also uses it as a guard so the greeting is built only once.
     */
    private AuthHandler authHandler;
    /**
     * Reassembles packets from received chunks; both the handshake path and the main loop of
     * onData feed it.
     */
    private final PacketReader packetReader;
    protected final InboundChannel inboundChannel;
    protected final ByteWriter outboundWriter;
    /**
     * Created only when authentication succeeds; authenticate fills in its config and database.
     */
    protected SessionState sessionState;
    /**
     * Process-wide counter behind nextSessionId, read and changed only while holding idLock.
     */
    private static int sessionCounter = 0;
    private static Object idLock = new Object();
    protected final String connectionKey;
    protected ContextHolder context;
    protected ClientCallback callback;
    /**
     * Null until authentication gets far enough to build it, so onData checks it before marking
     * the session busy or idle.
     */
    protected TaskContext queryHandler;

    public MysqlProtocolHandler(ServerTransport transport, String connId, ClientCallback callback)
    {
        this.transport = transport;
        this.callback = callback;
        this.sessionId = MysqlProtocolHandler.nextSessionId();
        this.connectionKey = connId;
        // The inbound channel is created first because both the packet reader and the outbound
        // writer are built on top of it.
        this.inboundChannel = new InboundChannelImpl(this.connectionKey, this.transport);
        this.packetReader = new PacketReader(this.inboundChannel);
        this.outboundWriter = new OutboundWriterImpl(this.connectionKey, this.transport, this.inboundChannel);
    }

    public void init(ContextHolder ctx)
    {
        this.context = ctx;
        // Each connection gets its own local scope, whose parent is the global context, with a
        // listener that ignores events.
        this.context.localContext = new ScopeContext(new NoOpListener());
        this.context.localContext.setParent(this.context.globalContext);
        // The flags come from the local scope; DEFAULT_CAPABILITIES is the fallback value passed
        // to getLong.
        this.serverFlags = this.context.localContext.getLong(ScopeContext.CAPABILITY_FLAGS, ByteEncoder.DEFAULT_CAPABILITIES);
        this.packetReader.setCapabilities(this.serverFlags);
    }

    @Override
    public void start()
    {
        // A second call to start returns at once, so only one greeting is ever sent.
        if (this.authHandler != null)
        {
            return;
        }

        this.authHandler = new AuthHandler(this.connectionKey, this.context, this.transport);
        // The transport must be a MySqlServer at this point; otherwise this cast throws.
        this.authHandler.setServerVersion(((MySqlServer) this.transport).getServerVersion());
        this.authHandler.setCallback(this.callback);

        try
        {
            byte[] packet = this.authHandler.buildGreeting(0, this.sessionId, false, this.context.active);
            this.transport.send(this.connectionKey, packet, 0, packet.length);
        }
        catch (Exception ex)
        {
            this.callback.log(0, this.connectionKey, StringUtils.errorMessage(ex));
        }
    }

    @Override
    public void onData(byte[] data, int offset, int length)
    {
        // remaining and consumed split the chunk between a handshake response handled here and
        // whatever bytes follow it.
        int remaining = length;
        // position in data after the handshake response
        int consumed = 0;

        if (this.authHandler.getState() == AuthState.SentScramble)
        {
            try
            {
                Packet peeked = null;

                // Peeking happens only when data holds at least 8 bytes; a packet is treated as
                // the handshake response only if its peeked length is exactly 36 or 8.
                if (data.length >= 36 || data.length >= 8)
                {
                    peeked = Packet.peek(data, this.serverFlags);
                }

                // Any other chunk falls through to the general path below with consumed still at
                // 0.
                if (peeked != null && (peeked.length == 36 || peeked.length == 8))
                {
                    // Only that packet's bytes are fed, so the next call to next() returns exactly
                    // this packet.
                    this.packetReader.feed(data, 0, peeked.length);
                    remaining -= peeked.length;
                    consumed += peeked.length;
                    Packet reassembled = this.packetReader.next();
                    this.transport.traceReceived(this.connectionKey, reassembled.payload, 0, reassembled.payload.length);
                    this.authenticate(reassembled, new boolean[1]);
                }
            }
            catch (Exception e)
            {
                // A handshake failure sends a general error packet with header sequence 0 and
                // returns without closing the connection.
                String errMsg = ExceptionMessages.get(e);
                this.callback.log(0, this.connectionKey, ErrorDetail.describe(e));
                ServerError serverError = ServerError.GENERAL_ERROR.withMessage(errMsg);
                byte[] payload = ByteEncoder.errorPacket(Packet.header((byte) 0), serverError, CharsetConstants.DEFAULT);
                new ResultPacket(payload, this.outboundWriter).run();
                return;
            }
        }

        // Nothing remains when the handshake packet filled the whole chunk.
        if (remaining == 0)
        {
            return;
        }

        try
        {
            this.packetReader.feed(data, consumed, remaining);
        }
        catch (EngineRuntimeException infErr)
        {
            if (this.transport.isConnected(this.connectionKey))
            {
                this.transport.close(this.connectionKey);
            }
            return;
        }
        catch (Exception e)
        {
            this.callback.log(0, this.connectionKey, ErrorDetail.describe(e));
            if (this.transport.isConnected(this.connectionKey))
            {
                this.transport.close(this.connectionKey);
            }
            return;
        }

        boolean[] exitFlag;
        // Drains every complete packet buffered in the reader. A null packet means more bytes are
        // needed, so the method returns and the connection stays open. A set exit flag ends the
        // loop, and the connection is then closed.
        do
        {
            Object packetResult = null;
            Packet pkt;

            try
            {
                pkt = this.packetReader.next();
            }
            catch (Exception e)
            {
                this.callback.log(0, this.connectionKey, ErrorDetail.describe(e));
                if (this.transport.isConnected(this.connectionKey))
                {
                    this.transport.close(this.connectionKey);
                }
                return;
            }

            if (null == pkt)
            {
                return;
            }

            this.transport.traceReceived(this.connectionKey, pkt.payload, 0, pkt.payload.length);
            // A fresh flag for each packet; authentication failures and the runtime error path
            // below set it.
            exitFlag = new boolean[1];
            long startTime = System.currentTimeMillis();
            CountingTask result = null;

            if (this.queryHandler != null)
            {
                // The busy state covers processing; the finally block restores Idle and stamps the
                // last activity time even if processing throws.
                this.queryHandler.setState(QueryState.Busy);
            }

            try
            {
                // processPacket only builds the response task; run() performs it.
                result = this.processPacket(pkt, exitFlag);
                result.run();
            }
            catch (RuntimeException e)
            {
                // A runtime failure answers with a general error packet with sequence 0 and sets
                // the exit flag, so the connection closes after the loop.
                new ResultPacket(
                        ByteEncoder.errorPacket(Packet.header((byte) 0),
                                ServerError.GENERAL_ERROR.withMessage(ExceptionMessages.get(e)),
                                CharsetConstants.DEFAULT), this.outboundWriter).run();
                exitFlag[0] = true;
                this.callback.log(0, this.connectionKey, ErrorDetail.describe(e));
            }
            finally
            {
                if (this.queryHandler != null)
                {
                    this.queryHandler.setLastActivity(System.currentTimeMillis());
                    this.queryHandler.setState(QueryState.Idle);
                }
            }

            long elapsed = System.currentTimeMillis() - startTime;

            // Logged at level 2 only when the task reports a count of zero or more and no exit was
            // requested; for example, count 3 after 12 ms logs "The operation was successful: 3
            // results (12 ms)."
            if (result != null && result.getCount() >= 0L && !exitFlag[0])
            {
                this.callback.log(2, this.connectionKey,
                        Messages.format(
                                "The {0} was successful: {1} results ({2} ms).",
                                "operation",
                                Long.valueOf(result.getCount()), Long.valueOf(elapsed)));
            }
        }
        while (!exitFlag[0]);

        // Reached only after some packet set the exit flag.
        if (this.transport.isConnected(this.connectionKey))
        {
            this.transport.close(this.connectionKey);
        }
    }

    /**
     * Ids run from 1 to 16777215: when the counter reaches 16777215 it is reset to 0, so the next
     * id issued is 1.
     */
    private static int nextSessionId()
    {
        synchronized (idLock)
        {
            if (sessionCounter >= 16777215)
            {
                sessionCounter = 0;
            }

            return ++sessionCounter;
        }
    }

    /**
     * Subclasses run the parsed query and return the task that writes its result to the client.
     */
    protected abstract CountingTask executeQuery(ClientQuery query);

    /**
     * Hands the packet to the AuthHandler step that matches its state; in any other state the
     * payload stays empty. Until the state becomes Authenticated, the handler's reply is returned
     * without creating a session. On success a session is built, and for a requested database that
     * exists it is selected.
     */
    protected CountingTask authenticate(Packet authResponse, boolean[] exitFlag)
    {
        byte[] authPayload = new byte[0];

        if (this.authHandler.getState() == AuthState.SentScramble)
        {
            authPayload = this.authHandler.handleResponse(authResponse.payload, this.context.localContext, this.inboundChannel);
        }
        else if (this.authHandler.getState() == AuthState.AuthSwitch)
        {
            authPayload = this.authHandler.handleSwitch(authResponse.payload);
        }

        if (this.authHandler.getState() != AuthState.Authenticated)
        {
            return new ResultPacket(authPayload, this.outboundWriter);
        }

        this.sessionState = new SessionState();
        SessionFactory sessionFactory = this.context.schema.createSession(this.authHandler
                .getUserName());
        this.sessionState.config = (SchemaConfig) sessionFactory.getConfig();
        // The session factory is created for the authenticated user name, and its config records
        // the client address.
        this.sessionState.config.setClientAddress(this.transport.getClientAddress((Object) this.connectionKey));

        // Without context.config there is no login step, and the TaskContext is built without
        // server settings.
        if (this.context.config == null)
        {
            this.queryHandler = new TaskContext(this.sessionState,
                    this.context, this.connectionKey, this.transport,
                    this.outboundWriter, null);
            this.queryHandler.setSchema(this.context.schema);

            if (this.authHandler.getDatabase() != null)
            {
                // An unknown database yields error 1049 with SQLSTATE 42000; queryHandler is
                // already set, but it is not attached to the transport.
                if (!this.queryHandler.hasDatabase(this.authHandler.getDatabase()))
                {
                    String dbErrMsg = Messages.format(
                            "Unknown database '{0}'.",
                            new Object[] { this.authHandler.getDatabase() });
                    this.callback.log(0, this.connectionKey, dbErrMsg);
                    return new AccessDeniedResult(this.queryHandler,
                            new ServerError(1049, "42000", dbErrMsg));
                }

                this.sessionState.database = this.context.schema.getDatabase(this.authHandler
                        .getDatabase());
            }

            // The query handler is attached to the transport for this connection before the
            // authentication reply is returned.
            this.transport.attachHandler(this.connectionKey, this.queryHandler);
            return new ResultPacket(authPayload, this.outboundWriter);
        }

        try
        {
            this.context.config.login(this.connectionKey, sessionFactory
                    .getUser(), this.authHandler.getAuthData());
        }
        catch (Exception e)
        {
            ServerError errorResult = ServerError.ACCESS_DENIED.withMessage(ExceptionMessages
                    .get(e));
            this.callback.log(0, this.connectionKey, errorResult.getMessage());
            // The error packet reuses the request's sequence number, and the exit flag makes
            // onData close the connection after sending it.
            byte[] response = ByteEncoder.errorPacket(Packet.header(authResponse.sequence),
                    errorResult, CharsetConstants.DEFAULT);
            exitFlag[0] = true;
            return new ResultPacket(response, this.outboundWriter);
        }

        this.queryHandler = new TaskContext(this.sessionState,
                this.context, this.connectionKey, this.transport,
                this.outboundWriter, ((ServerInfo) this.transport).getServerSettings());
        this.queryHandler.setSchema(this.context.schema);

        if (this.authHandler.getDatabase() != null)
        {
            if (!this.queryHandler.hasDatabase(this.authHandler.getDatabase()))
            {
                String dbErrMsg = Messages.format(
                        "Unknown database '{0}'.",
                        new Object[] { this.authHandler.getDatabase() });
                this.callback.log(0, this.connectionKey, dbErrMsg);
                return new AccessDeniedResult(this.queryHandler,
                        new ServerError(1049, "42000", dbErrMsg));
            }

            this.sessionState.database = this.context.schema.getDatabase(this.authHandler
                    .getDatabase());
        }

        this.transport.attachHandler(this.connectionKey, this.queryHandler);
        return new ResultPacket(authPayload, this.outboundWriter);
    }

    private CountingTask processPacket(Packet pkt, boolean[] exitFlag)
    {
        // Before authentication completes, every packet goes to authenticate.
        if (this.authHandler.getState() != AuthState.Authenticated)
        {
            return this.authenticate(pkt, exitFlag);
        }

        // Queries are decoded with the query handler's charset, or with the default when there is
        // no handler.
        Charset charset = this.queryHandler != null ? this.queryHandler
                .getCharset() : CharsetConstants.DEFAULT;
        Object clientQuery = null;
        ClientQuery cq;

        try
        {
            cq = ClientQuery.parse(pkt.payload, charset);
        }
        catch (DataException e)
        {
            // A parse failure is both logged and sent to the client with the packet's sequence;
            // the exit flag is left unset, so reading continues.
            this.callback.log(0, this.connectionKey, Messages
                    .format("The query failed: '{0}'.",
                            new Object[] { ErrorDetail.describe(e) }));
            ServerError err = ServerError.GENERAL_ERROR.withMessage(Messages.format(
                    "The query failed: '{0}'.",
                    new Object[] { ExceptionMessages.get(e) }));
            return new ResultPacket(ByteEncoder.errorPacket(Packet.header(
                    pkt.sequence), err, charset), this.outboundWriter);
        }

        return this.executeQuery(cq);
    }

    /**
     * Listener for the per-connection local scope; it ignores every event.
     */
    public class NoOpListener implements ListenerCallback
    {
        protected NoOpListener()
        {
            super();
        }

        @Override
        public void onEvent(String listenerName, String exprText)
        {
        }
    }
}
