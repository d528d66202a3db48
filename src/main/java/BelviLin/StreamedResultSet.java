/*
 * Exposes tabular results either as a buffered vector of ResultRow objects or as a streaming
 * ResultCursor, with string access for both. Stream mode holds only when rows is null and a reader
 * is set; getString uses the cursor's current row for row index -1 and a buffered row otherwise.
 * close releases the reader and drops every field, after which neither mode applies.
 */
package BelviLin;

import java.util.Date;
import java.util.Vector;

class StreamedResultSet extends BaseSink {

    public StreamedResultSet(String source, Column[] columns){
        this.source = source;
        this.columns = columns;
        this.rows = new Vector();
        done = false;
    }

    public StreamedResultSet(String source, Column[] columns, ResultRow row){
        this.source = source;
        this.columns = columns;
        this.rows = new Vector();
        this.rows.add(row);
        done = false;
    }

    public StreamedResultSet(String source, Column[] columns, Vector rows){
        this.source = source;
        this.columns = columns;
        this.rows = rows;
        done = false;
    }

    /**
     * The only constructor that sets forwardOnly; its source is null.
     */
    public StreamedResultSet(boolean forwardOnly, Column[] columns, ResultCursor reader){
        this.source = null;
        this.forwardOnly = forwardOnly;
        this.columns = columns;
        this.rows = null;
        this.reader = reader;
        done = false;
    }

    public StreamedResultSet(String source, Column[] columns, ResultCursor reader){
        this.source = source;
        this.columns = columns;
        this.rows = null;
        this.reader = reader;
        done = false;
    }

    public ResultCursor getReader() {
        return reader;
    }

    public void close(){
        if (this.reader != null){
            // Errors from closing the reader are ignored so the fields are still cleared;
            // afterwards getColumnCount throws because columns is null.
            try{this.reader.close();}catch(Exception ex){}
        }
        columns = null;
        rows = null;
        reader = null;
    }

    public boolean isStreamMode() {
        return rows == null && reader != null;
    }

    /**
     * Advances to the next item in the stream.
     * @return true if advanced successfully. Otherwise false.
     */
    public boolean advance() throws Exception{
        // Buffered results cannot be advanced this way: false is returned whenever rows is set or
        // no reader is open.
        if (this.isStreamMode()){
            return reader.next();
        }
        return false;
    }

    public String getSource() {
        return source;
    }

    public boolean isForwardOnly() {
        return this.forwardOnly;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done){
        this.done = done;
    }

    private String source;
    private Column[] columns;
    private Vector rows;
    private ResultCursor reader;
    private boolean done;
    private boolean forwardOnly = false;

    public int getColumnCount() {
        return columns.length;
    }

    /**
     * 0 in stream mode, since streamed rows are not counted.
     */
    public int getRowCount(){
        if (rows == null) return 0;
        return rows.size();
    }

    /**
     * Reads straight from the reader without a stream-mode check, so it needs an open reader.
     */
    public Object getValue(int columnIndex) throws Exception {
        return reader.getObject(columnIndex);
    }

    public Column getColumn(int columnIndex) {
        return columns[columnIndex];
    }

    public String getString(int rowIndex, int columnIndex) throws DataException {
        // -1 selects the cursor's current row; any other index addresses the buffered rows.
        if (rowIndex == -1){
            return getStreamString(columnIndex);
        }else{
            return getRowString(rowIndex, columnIndex, true);
        }
    }

    /**
     * Reads the specified column from the opened reader.
     * @param columnIndex
     * @return string representation of the raw value.
     * @throws DataException if stream mode is failed.
     */
    private String getStreamString(int columnIndex) throws DataException {

        if (!isStreamMode()){
            throw new DataException(3, Messages.get("The stream mode is expected."));
        }

        // -1 passes this check, but columns[-1] then throws inside the try, which surfaces as a
        // DataException with code 3.
        if (columnIndex < -1 || columnIndex >= getColumnCount()){
            throw new DataException(3, Messages.get("The index '{0}' is out of range.", columnIndex));
        }

        try{

            Column column = columns[columnIndex];

            // Type codes 7, 10, 11 and 12 go through formatDate on the raw object; the rest are
            // read with getTyped code 12 and passed through ColumnTypes.convertValue.
            switch(column.getType()){
                case 7:
                case 10:
                case 11:
                case 12:{
                    return formatDate(column.getType(), readValue(reader, columnIndex));
                }
                default:{
                    return ColumnTypes.convertValue(column.getType(), readText(reader, columnIndex));
                }
            }

        }catch(Exception ex){
            // Any read or conversion failure is rewrapped as a DataException with code 3 and the
            // described cause.
            throw new DataException(3, StringUtils.describe(ex));
        }
    }

    private String getRowString(int rowIndex, int columnIndex, boolean convert) throws DataException{

        if (rowIndex < -1 || rowIndex >= getRowCount()){
            throw new DataException(3, Messages.get("The index '{0}' is out of range.", rowIndex));
        }
        if (columnIndex < -1 || columnIndex >= getColumnCount()){
            throw new DataException(3, Messages.get("The index '{0}' is out of range.", columnIndex));
        }

        ResultRow row = (ResultRow)rows.get(rowIndex);
        Column column = columns[columnIndex];
        // A null row or column yields null rather than an error.
        if (row == null || column == null){
            return null;
        }
        try{
            String value = row.get(column.getName());
            // With convert false the stored text is returned as is.
            if (!convert){
                return value;
            }
            return ColumnTypes.convertValue(column.getType(), value);
        }catch(ReportException2 ex){
            return null;
        }
    }

    private static Object readValue(ResultCursor reader, int columnIndex) throws Exception{
        return reader.getObject(columnIndex);
    }

    private static String readText(ResultCursor reader, int columnIndex) throws Exception{
        return (String)reader.getTyped(columnIndex, 12);
    }

    /**
     * Accepts a DateHelper directly or wraps a java.util.Date; null or any other type yields null.
     */
    private static String formatDate(int type, Object dataValue){

        if (dataValue == null){
            return null;
        }

        DateHelper value = null;
        if (dataValue instanceof DateHelper){
            value = (DateHelper)dataValue;
        }else if (dataValue instanceof Date){
            value = new DateHelper((java.util.Date)dataValue);
        }else{
            return null;
        }

        // Type 10 formats as yyyy-MM-dd, 11 as HH:mm:ss, and every other code, including 7 and 12,
        // as yyyy-MM-dd HH:mm:ss; for example a value at 14:05:09 with type 11 gives "14:05:09".
        switch(type){
            case 10:{
                return DateFormatter.FORMATTER.format(value, "yyyy-MM-dd");
            }
            case 11:{
                return DateFormatter.FORMATTER.format(value, "HH:mm:ss");
            }
            default:{
                return DateFormatter.FORMATTER.format(value, "yyyy-MM-dd HH:mm:ss");
            }
        }
    }
}
