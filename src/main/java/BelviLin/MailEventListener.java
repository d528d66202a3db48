package BelviLin;

public interface MailEventListener extends ConnectionApi {}
