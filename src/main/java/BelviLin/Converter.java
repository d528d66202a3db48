package BelviLin;

/** Events of ValueConverter's engine (JsonEngine fires none). */
public interface Converter {}
