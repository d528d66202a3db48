package BelviLin;

/** SSH transport settings: algorithm lists in SSH name-list form (comma-separated, preferred first; "" keeps the defaults). */
public class SshConnection extends ComponentCore {
	public SshConnection(Object events, Object owner) {
		super(events, owner);
	}

	public void setCompression(String compression) { set("Compression", compression); }
	public void setCiphers(String ciphers) { set("Ciphers", ciphers); }
	public void setMacs(String macs) { set("Macs", macs); }
}
