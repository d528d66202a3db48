package BelviLin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.PublicKey;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import org.apache.sshd.client.channel.ChannelExec;
import org.apache.sshd.client.channel.ClientChannelEvent;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.OptionalFeature;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.cipher.Cipher;
import org.apache.sshd.common.compression.BuiltinCompressions;
import org.apache.sshd.common.compression.Compression;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.keyprovider.FileKeyPairProvider;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.mac.Mac;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;

/** SshClient's engine: runs one command over an SSH-2 exec channel with MINA SSHD's client. */
public class SshSession extends SshConnection {
	public static final int ERR_CONNECT = 1001;
	public static final int ERR_AUTH = 1002;
	public static final int ERR_EXEC = 1003;
	public static final int ERR_HOST_KEY = 1004;

	public boolean configuring;

	public SshSession(Object events, Object owner) {
		super(events, owner);
	}

	public void setVerbose(boolean verbose) { set("Verbose", verbose); }
	public void setPermissions(String permissions) { set("Permissions", permissions); }
	public void setKeyFile(String keyFile) { set("KeyFile", keyFile); }
	public void setRetries(int retries) { set("Retries", retries); }
	public void setStrictHostKey(boolean strict) { set("StrictHostKey", strict); }
	public void setUsername(String username) { set("Username", username); }
	public void setPassword(String password) { set("Password", password); }
	public void setVersion(int version) { set("Version", version); }
	public void setHostname(String hostname) { set("Hostname", hostname); }
	public void setPort(int port) { set("Port", port); }
	public void setPath(String path) { set("Path", path); }
	public void setTimeout(int seconds) { set("Timeout", seconds); }

	private SshCallbacks callbacks() {
		return events instanceof SshCallbacks ? (SshCallbacks) events : null;
	}

	private EngineException fail(int code, String message) {
		SshCallbacks cb = callbacks();
		if (cb != null) {
			cb.onError(code, message);
		}
		return new EngineException(code, message);
	}

	/** Connects, authenticates, runs cmdLine and returns its standard output; stderr goes to onMessage(2, ...). */
	public String exec(String cmdLine) {
		String host = getString("Hostname");
		if (host.isEmpty()) {
			throw fail(ERR_CONNECT, "No host name given");
		}
		Duration timeout = Duration.ofSeconds(Math.max(1, Integer.parseInt(getString("Timeout"))));
		org.apache.sshd.client.SshClient client = org.apache.sshd.client.SshClient.setUpDefaultClient();
		configureAlgorithms(client);
		client.setServerKeyVerifier((session, address, key) -> acceptHostKey(host, key));
		client.start();
		try (ClientSession session = connect(client, host, timeout)) {
			authenticate(session, timeout);
			return run(session, cmdLine, timeout);
		} catch (IOException e) {
			throw fail(ERR_CONNECT, "Connection to " + host + " failed: " + e.getMessage());
		} finally {
			client.stop();
		}
	}

	private ClientSession connect(org.apache.sshd.client.SshClient client, String host, Duration timeout) {
		try {
			return client.connect(getString("Username"), host, Integer.parseInt(getString("Port"))).verify(timeout).getSession();
		} catch (IOException | RuntimeException e) {
			if (e instanceof EngineException) {
				throw (EngineException) e;
			}
			throw fail(ERR_CONNECT, "Connection to " + host + " failed: " + e.getMessage());
		}
	}

	private void authenticate(ClientSession session, Duration timeout) {
		String password = getString("Password");
		if (!password.isEmpty()) {
			session.addPasswordIdentity(password);
		}
		String keyFile = getString("KeyFile");
		if (!keyFile.isEmpty()) {
			session.setKeyIdentityProvider(new FileKeyPairProvider(Paths.get(keyFile)));
		}
		try {
			session.auth().verify(timeout);
		} catch (IOException | RuntimeException e) {
			throw fail(ERR_AUTH, "Authentication failed for user " + getString("Username") + ": " + e.getMessage());
		}
	}

	private String run(ClientSession session, String cmdLine, Duration timeout) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		try (ChannelExec channel = session.createExecChannel(cmdLine)) {
			channel.setOut(out);
			channel.setErr(err);
			channel.open().verify(timeout);
			channel.waitFor(EnumSet.of(ClientChannelEvent.CLOSED), timeout);
			String text = out.toString(StandardCharsets.UTF_8);
			SshCallbacks cb = callbacks();
			if (cb != null) {
				if (!text.isEmpty()) {
					cb.onText(text);
				}
				if (err.size() > 0) {
					cb.onMessage(2, err.toString(StandardCharsets.UTF_8));
				}
			}
			Integer status = channel.getExitStatus();
			if (status != null && status != 0) {
				throw fail(ERR_EXEC, "Command exited with status " + status);
			}
			return text;
		}
	}

	/** Reports the server key through onKey; without StrictHostKey any key is taken, with it only when the listener sets firstFlag[0]. */
	private boolean acceptHostKey(String host, PublicKey key) {
		ByteArrayBuffer blob = new ByteArrayBuffer();
		blob.putPublicKey(key);
		boolean[] accept = { false };
		SshCallbacks cb = callbacks();
		if (cb != null) {
			cb.onKey(blob.getCompactData(), "HostKey", host, KeyUtils.getKeyType(key), KeyUtils.getFingerPrint(key), null, accept);
		}
		if (accept[0] || !Boolean.parseBoolean(getString("StrictHostKey"))) {
			return true;
		}
		fail(ERR_HOST_KEY, "Host key of " + host + " not accepted: " + KeyUtils.getFingerPrint(key));
		return false;
	}

	private void configureAlgorithms(org.apache.sshd.client.SshClient client) {
		List<NamedFactory<Cipher>> ciphers = supported(BuiltinCiphers.parseCiphersList(getString("Ciphers")).getParsedFactories());
		if (!ciphers.isEmpty()) {
			client.setCipherFactories(ciphers);
		}
		List<NamedFactory<Mac>> macs = supported(BuiltinMacs.parseMacsList(getString("Macs")).getParsedFactories());
		if (!macs.isEmpty()) {
			client.setMacFactories(macs);
		}
		List<NamedFactory<Compression>> compressions = supported(BuiltinCompressions.parseCompressionsList(getString("Compression")).getParsedFactories());
		if (!compressions.isEmpty()) {
			client.setCompressionFactories(compressions);
		}
	}

	private static <T> List<NamedFactory<T>> supported(List<? extends NamedFactory<T>> factories) {
		List<NamedFactory<T>> result = new ArrayList<>();
		for (NamedFactory<T> f : factories) {
			if (!(f instanceof OptionalFeature) || ((OptionalFeature) f).isSupported()) {
				result.add(f);
			}
		}
		return result;
	}
}
