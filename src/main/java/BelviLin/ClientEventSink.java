package BelviLin;

public interface ClientEventSink extends SessionCallback {}
