package BelviLin;

public interface ParserListener extends ParserEvents {}
