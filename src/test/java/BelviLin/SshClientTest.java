package BelviLin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import ssh.EchoSshServer;

class SshClientTest {
	static EchoSshServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new EchoSshServer("alice", "s3cret");
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/** Records the events the wrapper forwards; rejects host keys unless told otherwise. */
	static class Recorder implements SshListener {
		final List<String> events = new ArrayList<>();
		boolean trust;
		public void onMessage(int messageType, String message) { events.add("message:" + message); }
		public void onReport(String fileName, int fileSize, String modTime) {}
		public void onError(int code, String message) { events.add("error:" + code); }
		public void onPrompt(int code, String caption, String challenge, String response) {}
		public void onPromptAll(int code, String caption, String challenges, String responses, String walletName) {}
		public void onAlert(int code, String component, String message) {}
		public void onLines(String[] fields) {}
		public void onAuth(String info, String fileName, String what, String[] entity, boolean isCertificate) {}
		public void onKey(byte[] key, String what, String fileName, String type, String fingerprint, String text, boolean[] firstFlag) {
			events.add("key:" + fingerprint.startsWith("SHA256:"));
			firstFlag[0] = trust;
		}
		public void onText(String text) { events.add("text:" + text); }
		public void onInfo(int mode, String info, String type, String data, String[] contents) {}
		public void onFile(int what, String fullPath, String fileName, String curDir, long fileSize, int modTime, byte[] contents) {}
	}

	private static SshClient connectTo(Recorder rec, String password, boolean strict) throws Exception {
		SshClient c = new SshClient(rec);
		c.config("Hostname=127.0.0.1");
		c.config("Port=" + server.getPort());
		c.config("Username=alice");
		c.config("Password=" + password);
		c.config("StrictHostKey=" + strict);
		c.config("Timeout=10");
		return c;
	}

	@Test
	void echoOutputReachesListenerAndHostKeyIsReported() throws Exception {
		Recorder rec = new Recorder();
		assertEquals("hi\n", connectTo(rec, "s3cret", false).runCommand("echo hi"));
		assertEquals(List.of("key:true", "text:hi\n"), rec.events);
	}

	@Test
	void wrongPasswordGivesErrorEventAndException() throws Exception {
		Recorder rec = new Recorder();
		SshClient c = connectTo(rec, "wrong", false);
		EngineRuntimeException e = assertThrows(EngineRuntimeException.class, () -> c.runCommand("echo hi"));
		assertTrue(rec.events.contains("error:" + SshSession.ERR_AUTH), rec.events.toString());
		assertTrue(e.getCause().getMessage().startsWith("Authentication failed"));
	}

	@Test
	void strictHostKeyRejectsUnconfirmedKey() throws Exception {
		Recorder rec = new Recorder();
		SshClient c = connectTo(rec, "s3cret", true);
		assertThrows(EngineRuntimeException.class, () -> c.runCommand("echo hi"));
		assertTrue(rec.events.contains("error:" + SshSession.ERR_HOST_KEY), rec.events.toString());
		rec.events.clear();
		rec.trust = true;
		assertEquals("hi\n", c.runCommand("echo hi"));
	}

	@Test
	void failingCommandReportsStderrAndStatus() throws Exception {
		Recorder rec = new Recorder();
		SshClient c = connectTo(rec, "s3cret", false);
		assertThrows(EngineRuntimeException.class, () -> c.runCommand("rm -rf x"));
		assertTrue(rec.events.contains("message:unknown command: rm -rf x\n"), rec.events.toString());
		assertTrue(rec.events.contains("error:" + SshSession.ERR_EXEC), rec.events.toString());
	}
}
