package BelviLin;

public class ExpressionList<T> extends ColumnList<T> {
}
