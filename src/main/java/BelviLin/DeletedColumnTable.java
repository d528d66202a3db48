/*
 * Wraps another cursor and adds one trailing boolean column named _cdatasync_deleted, which reads
 * as false on every row. Row navigation, row counts and listener setup pass straight to the
 * wrapped cursor. Column metadata is built on the first getColumns call and cached until reset.
 */
package BelviLin;

public class DeletedColumnTable implements ResultCursor {
    private ResultCursor delegate;

    private ColumnInfo[] columns;

    public DeletedColumnTable(ResultCursor delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean next() throws Exception {
        return delegate.next();
    }

    @Override
    public boolean isFirstRow() throws Exception {
        return delegate.isFirstRow();
    }

    @Override
    public boolean isAfterLast() throws Exception {
        return delegate.isAfterLast();
    }

    @Override
    public boolean isRowPresent(int rowIndex) throws Exception {
        return delegate.isRowPresent(rowIndex);
    }

    @Override
    public void reset() throws Exception {
        delegate.reset();
        // Dropping the cache makes the next getColumns call rebuild from the delegate's current
        // columns.
        this.columns = null;
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception {
        if (columns == null) {
            ColumnInfo[] src = delegate.getColumns();
            int originalCount = src.length;
            // For a delegate with 3 columns, dst has 4 slots: indexes 0 to 2 copy the delegate's
            // columns and index 3 holds the added column.
            ColumnInfo[] dst = new ColumnInfo[originalCount + 1];
            for (int i = 0; i < originalCount; ++i) {
                dst[i] = src[i];
            }

            // Extra trailing column that marks rows as deleted
            dst[originalCount] = new ColumnMetadata(
                    originalCount, "", "", "", "", "_cdatasync_deleted", "_cdatasync_deleted", 16,
                    0, 0, 0, 0, false, false, false, true, false, false, false, null, null, null);
            columns = dst;
        }

        return columns;
    }

    @Override
    public Object getValue(int columnIndex) throws Exception {
        // The added column's index equals the delegate's column count, such as index 3 for 3
        // delegate columns; every other index, including out-of-range ones, goes to the delegate.
        if (columnIndex == delegate.getColumnCount()) {
            return false;
        } else {
            return delegate.getValue(columnIndex);
        }
    }

    @Override
    public Object getValueAt(int row, int columnIndex) throws Exception {
        if (columnIndex == delegate.getColumnCount()) {
            return false;
        } else {
            return delegate.getValueAt(row, columnIndex);
        }
    }

    @Override
    public int getRowCount() {
        return delegate.getRowCount();
    }

    @Override
    public int getColumnCount() throws Exception {
        return delegate.getColumnCount() + 1;
    }

    @Override
    public void setListener(Callback listener) {
        delegate.setListener(listener);
    }
}
