package BelviLin;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

/** The handshake: greeting with a scramble, the client's response, a switch to mysql_native_password if needed. */
class AuthHandler {
	static final String NATIVE_PASSWORD = "mysql_native_password";
	private static final SecureRandom RANDOM = new SecureRandom();
	private final String id;
	private final ContextHolder context;
	private final byte[] scramble = new byte[20];
	private String serverVersion = ScopeContext.VERSION;
	private ClientCallback callback;
	private AuthState state = AuthState.Idle;
	private String user;
	private String database;
	private byte[] response = new byte[0];

	public AuthHandler(String id, ContextHolder context, ServerTransport transport) {
		this.id = id;
		this.context = context;
		for (int i = 0; i < scramble.length; i++) {
			scramble[i] = (byte) (33 + RANDOM.nextInt(94));
		}
	}

	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}

	public void setCallback(ClientCallback callback) {
		this.callback = callback;
	}

	public AuthState getState() {
		return state;
	}

	/** Handshake v10. Neither compression nor TLS is offered. */
	public byte[] buildGreeting(int sequence, int connectionId, boolean compress, boolean ssl) {
		long capabilities = context.localContext.getLong(ScopeContext.CAPABILITY_FLAGS, ByteEncoder.DEFAULT_CAPABILITIES);
		PacketWriter w = new PacketWriter(sequence);
		w.writeByte(10);
		w.writeCString(serverVersion);
		w.writeInt32(connectionId);
		w.writeBytes(Arrays.copyOf(scramble, 8));
		w.writeByte(0);
		w.writeInt16((int) capabilities);
		w.writeByte(45); // utf8mb4_general_ci
		w.writeInt16(2); // autocommit
		w.writeInt16((int) (capabilities >> 16));
		w.writeByte(scramble.length + 1);
		w.writeBytes(new byte[10]);
		w.writeBytes(Arrays.copyOfRange(scramble, 8, 20));
		w.writeByte(0);
		w.writeCString(NATIVE_PASSWORD);
		w.end();
		state = AuthState.SentScramble;
		return w.take();
	}

	/** HandshakeResponse41: records user, database, capabilities and charset in the session scope; OK or a switch request. */
	public byte[] handleResponse(byte[] payload, ScopeContext local, InboundChannel in) {
		PacketReader r = new PacketReader(payload);
		long client = r.readInt() & 0xffffffffL;
		r.readInt();
		int collation = r.readByte();
		r.readBytes(23);
		user = r.readCString(StandardCharsets.UTF_8);
		if ((client & 0x200000) != 0) {
			response = r.readBytes((int) r.readLength());
		} else if ((client & 0x8000) != 0) {
			response = r.readBytes(r.readByte());
		} else {
			response = r.readCString(StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8);
		}
		if ((client & 0x8) != 0 && r.remaining() > 0) {
			database = StringUtils.defaultIfEmpty(r.readCString(StandardCharsets.UTF_8), null);
		}
		String plugin = (client & 0x80000) != 0 && r.remaining() > 0 ? r.readCString(StandardCharsets.UTF_8) : NATIVE_PASSWORD;
		local.set(ScopeContext.CAPABILITY_FLAGS, String.valueOf(local.getLong(ScopeContext.CAPABILITY_FLAGS, ByteEncoder.DEFAULT_CAPABILITIES) & client));
		String charset = collation == 8 ? "latin1" : collation == 33 ? "utf8" : "utf8mb4";
		local.set(ScopeContext.CHARACTER_SET_CLIENT, charset);
		local.set(ScopeContext.CHARACTER_SET_CONNECTION, charset);
		local.set(ScopeContext.CHARACTER_SET_RESULTS, charset);
		if (!NATIVE_PASSWORD.equals(plugin)) {
			callback.log(2, id, Messages.format("The client asked for {0}; switching to {1}.", plugin, NATIVE_PASSWORD));
			state = AuthState.AuthSwitch;
			return ByteEncoder.encode(new ByteArrayBuffer(), new PacketWriter(2), NATIVE_PASSWORD, new String(scramble, StandardCharsets.US_ASCII), true);
		}
		state = AuthState.Authenticated;
		return ok(2);
	}

	/** The client's answer to the switch request. */
	public byte[] handleSwitch(byte[] payload) {
		response = payload;
		state = AuthState.Authenticated;
		return ok(4);
	}

	private static byte[] ok(int sequence) {
		return ByteEncoder.encode(new PacketWriter(sequence), 0, 0, 0, null, false, 2);
	}

	public String getUserName() {
		return user;
	}

	public String getDatabase() {
		return database;
	}

	/** The scramble followed by the client's response, for SettingsStore.login. */
	public byte[] getAuthData() {
		byte[] data = Arrays.copyOf(scramble, scramble.length + response.length);
		System.arraycopy(response, 0, data, scramble.length, response.length);
		return data;
	}
}
