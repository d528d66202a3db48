package BelviLin;

public interface SessionListener extends ResponseListener {
}
