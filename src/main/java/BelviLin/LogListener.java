package BelviLin;

public interface LogListener extends Logger2 {}
