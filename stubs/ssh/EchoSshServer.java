// Stand-in SSH server for tests; not a real host
package ssh;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/** MINA SshServer on 127.0.0.1 (free port) with one user/password; runs only "echo ARGS" (other commands: stderr, status 127). */
public class EchoSshServer implements AutoCloseable {
	private final SshServer server = SshServer.setUpDefaultServer();

	public EchoSshServer(String user, String password) throws IOException {
		server.setHost("127.0.0.1");
		server.setPort(0);
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		server.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
		server.setCommandFactory((channel, command) -> new Echo(command));
		server.start();
	}

	public int getPort() {
		return server.getPort();
	}

	@Override
	public void close() throws IOException {
		server.stop(true);
	}

	private static final class Echo implements Command {
		private final String command;
		private OutputStream out;
		private OutputStream err;
		private ExitCallback exit;

		Echo(String command) {
			this.command = command;
		}

		public void setInputStream(InputStream in) {}
		public void setOutputStream(OutputStream out) { this.out = out; }
		public void setErrorStream(OutputStream err) { this.err = err; }
		public void setExitCallback(ExitCallback exit) { this.exit = exit; }
		public void destroy(ChannelSession channel) {}

		public void start(ChannelSession channel, Environment env) throws IOException {
			boolean echo = command.equals("echo") || command.startsWith("echo ");
			OutputStream target = echo ? out : err;
			String text = echo ? command.substring(4).trim() + "\n" : "unknown command: " + command + "\n";
			target.write(text.getBytes(StandardCharsets.UTF_8));
			target.flush();
			exit.onExit(echo ? 0 : 127);
		}
	}
}
