package BelviLin;

public interface ComponentEventHandler extends ComponentEventListener {}
