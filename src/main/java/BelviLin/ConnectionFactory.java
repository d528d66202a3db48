package BelviLin;

/** Opens a server database's connection: name, driver, connection string, configuration file. */
interface ConnectionFactory {
	BaseConnection connect(String name, String driverName, String url, String configFile) throws Exception;
}
