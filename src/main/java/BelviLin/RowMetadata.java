package BelviLin;

/** Another name of Expression, used as a criteria type by the rewriters. */
public abstract class RowMetadata extends Expression {
}
