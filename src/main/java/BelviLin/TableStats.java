package BelviLin;

import java.util.LinkedHashMap;

/** The statistics row of each table, by table name. */
class TableStats extends LinkedHashMap<String, MetadataResult> {
}
