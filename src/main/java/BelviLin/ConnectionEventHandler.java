package BelviLin;

public interface ConnectionEventHandler extends ConnectionListener {}
