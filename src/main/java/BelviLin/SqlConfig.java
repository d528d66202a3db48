package BelviLin;

/** Settings of a SQL dialect. */
public class SqlConfig {
}
