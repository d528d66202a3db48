package BelviLin;

interface ServerComponent {
	void stop() throws Exception;

	void setProperty(String key, Object value) throws Exception;

	void checkLicense(String serverMode, String baseEdition) throws Exception;
}
