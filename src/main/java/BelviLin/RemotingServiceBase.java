package BelviLin;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The remoting daemon's start: java BelviLin.RemotingServiceBase [--license FILE] SETTINGS_FILE.
 * Settings: ListeningPort=3307, User.NAME=PASSWORD, Database.NAME=CONNECTION STRING, other MySqlServer settings.
 */
public abstract class RemotingServiceBase {
	protected String licenseFile;
	protected boolean licensed;
	protected String productName = "QuickBooks Online";

	public abstract void start() throws Exception;

	protected abstract String getServiceName();

	public abstract String getDescription();

	protected abstract ServerBase createServer();

	protected void showError(String message, String title) {
		System.err.println(title + ": " + message);
	}

	public static void main(String[] args) throws Exception {
		if (launch(args) == null) {
			System.exit(1);
		}
	}

	/** Checks the licence, then creates, configures and starts the server; null if the licence check stops it. */
	static ServerBase launch(String[] args) throws Exception {
		JdbcRemotingService service = new JdbcRemotingService();
		String settingsFile = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--license") && i + 1 < args.length) {
				service.licenseFile = args[++i];
			} else {
				settingsFile = args[i];
			}
		}
		service.start();
		if (!service.licensed) {
			System.err.println(Messages.format("{0} ({1}) stops: it is not licensed.", service.getServiceName(), service.getDescription()));
			return null;
		}
		if (settingsFile == null) {
			throw new IllegalArgumentException("Usage: RemotingServiceBase [--license FILE] SETTINGS_FILE");
		}
		Properties settings = new Properties();
		try (Reader reader = Files.newBufferedReader(Path.of(settingsFile))) {
			settings.load(reader);
		}
		return ((RemotingServiceBase) service).serve(settings);
	}

	private ServerBase serve(Properties settings) throws Exception {
		ServerBase server = createServer();
		server.checkLicense(LicenseBase.getServerMode(), productName);
		configure(server, settings);
		server.start();
		return server;
	}

	/** Users, databases (each opened on the engine), the other settings, then the providers: what the start does after the licence checks. */
	static void configure(ServerBase server, Properties settings) throws Exception {
		Map<String, String> users = new HashMap<>();
		for (String key : settings.stringPropertyNames()) {
			String value = settings.getProperty(key).trim();
			if (key.startsWith("User.")) {
				users.put(key.substring(5), value);
			} else if (key.startsWith("Database.")) {
				String name = key.substring(9);
				server.engine.put(name, new JdbcConnectionFactory().connect(name, "cdata.jdbc.quickbooksonline.QuickBooksOnlineDriver", value, null));
				server.catalog.addDatabase(new SchemaDatabase(name, value));
			} else {
				server.setProperty(key, value.matches("-?\\d{1,9}") ? (Object) Integer.valueOf(value)
						: value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false") ? (Object) Boolean.valueOf(value) : value);
			}
		}
		server.sessionConfig = new SettingsStore(users);
		server.registerProviders();
	}
}
