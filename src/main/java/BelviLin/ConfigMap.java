package BelviLin;

/** Listener of ValueConverter (its engine has no events to forward). */
public interface ConfigMap {}
