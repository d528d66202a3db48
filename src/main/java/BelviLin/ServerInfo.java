package BelviLin;

interface ServerInfo {
	ServerSettings getServerSettings();
}
