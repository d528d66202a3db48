package BelviLin;

public interface QueryListener extends ParseListener {}
