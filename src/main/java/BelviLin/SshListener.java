package BelviLin;

public interface SshListener extends SshCallbacks {
}
