package BelviLin;

import java.util.LinkedHashMap;

/** The columns of each table, by table name. */
class TableSchema extends LinkedHashMap<String, ColumnInfo[]> {
}
