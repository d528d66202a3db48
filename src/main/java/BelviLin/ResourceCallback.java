package BelviLin;

public interface ResourceCallback extends ResourceEventListener {}
