/*
 * Collects RecordEntry objects. startRecord opens a current entry, the add methods append to it,
 * and finishRecord closes it and stores it in the list. The add methods and finishRecord all need
 * a preceding startRecord, because current is null before the first record and after each finish.
 */
package BelviLin;

import java.util.ArrayList;

class RecordBuilder {
   private ArrayList<RecordEntry> records = new ArrayList<>();
   private RecordEntry current;

   public void startRecord(ElementInfo info) {
      this.current = new RecordEntry();
      this.current.begin(info);
   }

   public void finishRecord(ElementInfo info) {
      this.current.end(info);
      this.records.add(this.current);
      this.current = null;
   }

   public void addAttribute(ElementInfo info) {
      this.current.addAttribute(info);
   }

   public void addElement(ElementInfo info) {
      this.current.addElement(info);
   }

   public void addText(ElementInfo info) {
      this.current.addText(info);
   }

   public void addComment(ElementInfo info) {
      this.current.addComment(info);
   }

   /**
    * Packs the raw fields into an EntryData and appends it to the open record.
    */
   public void addRecord(int type, String name, int level, String path, String value, String namespace, String prefix, int line, int column, int offset) {
      EntryData entryData = new EntryData();
      entryData.type = type;
      entryData.name = name;
      entryData.level = level;
      entryData.path = path;
      entryData.value = value;
      entryData.namespace = namespace;
      entryData.prefix = prefix;
      entryData.line = line;
      entryData.offset = offset;
      entryData.column = column;
      this.current.addEntry(entryData);
   }
}
