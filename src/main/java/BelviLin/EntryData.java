package BelviLin;

/** A parse event built from its parts (RecordBuilder.addRecord). */
class EntryData extends ElementInfo {
}
