package BelviLin;

public interface SessionEventListener extends SessionEvents {}
