/*
 * Reads a tagged container holding up to two optional entry lists, tagged [0] and then [1], into
 * primaryEntries and secondaryEntries. Each list is read entry by entry until the reader reports
 * no more content, then its container is closed. An absent list leaves its field null, while a
 * present but empty list yields an empty Vector.
 */
package BelviLin;

import java.util.Vector;

class ItemListParser {
  public Vector<PrimaryEntry> primaryEntries = null;
  public Vector<PrimaryEntry> secondaryEntries = null;


  public void parseFrom(AsnReader reader, int tagNumber) {
      reader.expectTag(tagNumber);

      // the list may be empty.
      if (reader.hasMore()) {
          // optional first list, tag [0]
          if (reader.peekTag() == 0xA0) {
              reader.expectTag(0xA0);
              primaryEntries = new Vector<PrimaryEntry>();

              while (reader.hasMore()) {
                  PrimaryEntry primaryEntry = new PrimaryEntry();

                  primaryEntry.parse(reader);
                  primaryEntries.add(primaryEntry);
              }

              reader.closeContainer();
          }

          // optional second list, tag [1]
          if (reader.hasMore() && reader.peekTag() == 0xA1) {
              reader.expectTag(0xA1);
              secondaryEntries = new Vector<PrimaryEntry>();
              while (reader.hasMore()) {
                  PrimaryEntry secondaryEntry = new PrimaryEntry();
                  secondaryEntry.parse(reader);
                  secondaryEntries.add(secondaryEntry);
              }
              reader.closeContainer();
          }
      }
      // The outer container is closed even when it is empty or holds neither list.
      reader.closeContainer();
  }
}
