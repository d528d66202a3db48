package BelviLin;

/** DelegatingLexerListener's engine: an FTP-like client (port 21, passive mode, transfer mode) whose protocol the first commit does not show; it keeps its settings. */
public class MetadataWriter extends ComponentCore {
	public MetadataWriter(Object events, Object owner) {
		super(events, owner);
	}

	public void setActive(boolean active) { set("Active", active); }
	public void setFirewallType(int firewallType) { set("FirewallType", firewallType); }
	public void setRemotePort(int remotePort) { set("RemotePort", remotePort); }
	public void setPassiveMode(boolean passiveMode) { set("PassiveMode", passiveMode); }
	public void setTransferMode(int transferMode) { set("TransferMode", transferMode); }
}
