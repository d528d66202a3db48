package BelviLin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** A loopback socket server: one thread and one protocol handler per connection, keyed by connection id. */
abstract class ServerBase implements ServerTransport, ServerComponent, ClientCallback {
	protected boolean stopped;
	protected SettingsStore sessionConfig;
	/** The databases' connections by name: the engine's, and the server's own for INFORMATION_SCHEMA and mysql. */
	protected final Map<String, BaseConnection> engine = Collections.synchronizedMap(new TreeMap<>(String.CASE_INSENSITIVE_ORDER));
	AuditLog auditLog = new AuditLog(this);
	protected final InfoProviders providers = new InfoProviders();
	protected final SchemaCache catalog = new SchemaCache();
	final Map<String, Socket> sockets = new ConcurrentHashMap<>();
	final Map<String, TaskContext> handlers = new ConcurrentHashMap<>();
	final long startTime = System.currentTimeMillis();
	private final String protocol;
	private final AtomicInteger ids = new AtomicInteger();
	private ServerSocket listener;
	private int listeningPort = 3306;
	private int maxConnections;
	private boolean keepAlive;
	private String allowedIpAddresses;
	// Accepted settings that this transport does not use (TLS, thread pool, limits kept by other layers).
	private boolean authenticateClients, dynamicIpBlocking;
	private int keepAliveTime, keepAliveInterval, maxThreads, maxSessions, maxUsers, maxDatabases, outBufferSize, sslProtocols;
	private long sessionTimeout, idleTcpTimeout;
	private String sslCipherSuites;
	int logLevel = 1;

	protected ServerBase(String protocol) {
		this.protocol = protocol;
		engine.put("INFORMATION_SCHEMA", new SystemSchema(this));
		engine.put("mysql", engine.get("INFORMATION_SCHEMA"));
	}

	protected abstract ProtocolHandler createSession(String id);

	public abstract void registerProviders();

	public void start() throws IOException {
		listener = new ServerSocket(listeningPort, 50, InetAddress.getLoopbackAddress());
		new Thread(this::acceptLoop, protocol + " listener").start();
		log(1, "", Messages.format("{0} server listening on 127.0.0.1:{1}.", protocol, getListeningPort()));
	}

	public int getListeningPort() {
		return listener != null ? listener.getLocalPort() : listeningPort;
	}

	private void acceptLoop() {
		while (!listener.isClosed()) {
			Socket socket;
			try {
				socket = listener.accept();
				socket.setKeepAlive(keepAlive);
				socket.setTcpNoDelay(true);
			} catch (IOException e) {
				continue;
			}
			String address = socket.getInetAddress().getHostAddress();
			if (maxConnections > 0 && sockets.size() >= maxConnections
					|| !StringUtils.isEmpty(allowedIpAddresses) && !StringUtils.contains(allowedIpAddresses.split("\\s*,\\s*"), address, true)) {
				log(1, "", Messages.format("Connection from {0} refused.", address));
				closeQuietly(socket);
				continue;
			}
			String id = String.valueOf(ids.incrementAndGet());
			sockets.put(id, socket);
			Thread thread = new Thread(() -> serve(id, socket), protocol + " connection " + id);
			thread.setDaemon(true);
			thread.start();
		}
	}

	private void serve(String id, Socket socket) {
		try {
			ProtocolHandler handler = createSession(id);
			handler.start();
			InputStream in = socket.getInputStream();
			byte[] buffer = new byte[65536];
			int n;
			while (isConnected(id) && (n = in.read(buffer)) > 0) {
				handler.onData(Arrays.copyOf(buffer, n), 0, n);
			}
		} catch (Exception e) {
			if (isConnected(id)) {
				log(0, id, StringUtils.getMessage(e));
			}
		} finally {
			close(id);
		}
	}

	@Override
	public void send(String id, byte[] data, int offset, int length) {
		Socket socket = sockets.get(id);
		if (socket == null) {
			return;
		}
		try {
			synchronized (socket) {
				OutputStream out = socket.getOutputStream();
				out.write(data, offset, length);
				out.flush();
			}
		} catch (IOException e) {
			log(0, id, StringUtils.getMessage(e));
			close(id);
		}
	}

	@Override
	public void close(String id) {
		handlers.remove(id);
		Socket socket = sockets.remove(id);
		if (socket != null) {
			closeQuietly(socket);
		}
	}

	private static void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	@Override
	public boolean isConnected(String id) {
		return sockets.containsKey(id);
	}

	@Override
	public String getClientAddress(Object id) {
		Socket socket = sockets.get(id);
		return socket == null ? "" : socket.getInetAddress().getHostAddress();
	}

	@Override
	public void attachHandler(String id, TaskContext handler) {
		handlers.put(id, handler);
	}

	@Override
	public void traceReceived(String id, byte[] data, int offset, int length) {
		log(3, id, Messages.format("Received {0} bytes.", length));
	}

	@Override
	public void log(int level, String id, String message) {
		if (level <= logLevel) {
			System.err.println("[" + protocol + (id.isEmpty() ? "" : " " + id) + "] " + message);
		}
	}

	protected void closeListeners() throws IOException {
		if (listener != null) {
			listener.close();
		}
		for (String id : sockets.keySet()) {
			close(id);
		}
	}

	public String getServerVersion() {
		return ScopeContext.VERSION;
	}

	/** No certificate: TLS is not offered. */
	public String getSslCertificate() {
		return null;
	}

	protected void addOtherSetting(String setting) {
		log(1, "", Messages.format("The setting {0} is not known; it is ignored.", setting));
	}

	public void setListeningPort(int port) { listeningPort = port; }
	public void setMaxConnections(int value) { maxConnections = value; }
	public void setKeepAlive(boolean value) { keepAlive = value; }
	public void setAllowedIpAddresses(String value) { allowedIpAddresses = value; }
	public void setAuthenticateClients(boolean value) { authenticateClients = value; }
	public void setKeepAliveTime(int value) { keepAliveTime = value; }
	public void setKeepAliveInterval(int value) { keepAliveInterval = value; }
	public void setMaxThreads(int value) { maxThreads = value; }
	public void setSessionTimeout(long value) { sessionTimeout = value; }
	public void setIdleTcpTimeout(long value) { idleTcpTimeout = value; }
	public void setMaxSessions(int value) { maxSessions = value; }
	public void setMaxUsers(int value) { maxUsers = value; }
	public void setMaxDatabases(int value) { maxDatabases = value; }
	public void setOutBufferSize(int value) { outBufferSize = value; }
	public void setSslCipherSuites(String value) { sslCipherSuites = value; }
	public void setSslProtocols(int value) { sslProtocols = value; }
	public void setDynamicIpBlocking(boolean value) { dynamicIpBlocking = value; }
}
