/*
 * Wraps column definitions as an ADD_COLUMN statement; note that the base constructor takes ignore
 * before replace.
 */
package BelviLin;

public final class AddColumnStatement extends BaseSelectQuery {

    public AddColumnStatement(ExpressionList<ColumnDefinition> columns, boolean replace, boolean ignore) {
        super(StatementType.ADD_COLUMN, columns, ignore, replace, false);
    }
}
