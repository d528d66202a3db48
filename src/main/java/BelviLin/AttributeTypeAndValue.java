/*
 * Decodes one ASN.1 attribute type-and-value pair (an OID plus a string) from an AsnReader and
 * writes it back with a DerWriter, keeping the string tag it arrived with. decode stores the value
 * in an escaped, quoted form when it holds separator characters, and encode reverses that with
 * unescape before writing. When no tag was read, encode picks one from the attribute and the
 * value's characters. equals compares tag, oid and the escaped value.
 */
package BelviLin;

class AttributeTypeAndValue {

   /**
    * Zero means no tag is known yet; encode then chooses one through tagFor.
    */
   private int tag;
   public String oid;
   public String value;
   public byte[] encoded;

   public AttributeTypeAndValue() {
      this.tag = 0;
      this.oid = "";
      this.value = "";
      this.encoded = null;
   }

   public void decode(AsnReader reader) {
      reader.enter();
      this.oid = reader.readOid();
      reader.skipTag();
      this.tag = reader.readTagType();
      switch(this.tag) {
      case 4:
         this.value = reader.readString();
         break;
      case 12:
         this.value = reader.readUtf8();
         break;
      case 19:
         this.value = reader.readString();
         break;
      case 20:
         this.value = reader.readT61();
         break;
      case 22:
         this.value = reader.readIa5();
         break;
      case 30:
         this.value = reader.readBmp();
         break;
      default:
         this.value = reader.readString();
      }

      this.encoded = reader.readRaw();
      // The stored value is the escaped form, so equals and encode both see the quoted text
      // whenever the value contains separators.
      this.value = escape(this.value);
      reader.leave();
   }

   public void encode(DerWriter writer) {
      if (this.tag == 0) {
         // Runs only for a pair whose tag was never decoded, such as one built through the default
         // constructor.
         this.tag = tagFor(attributeNameFor(this.oid), this.value);
      }

      String text = unescape(this.value);
      writer.begin();
      writer.writeOid(attributeNameFor(this.oid));
      if (this.tag == 12) {
         writer.writeUtf8(text);
      } else if (this.tag == 19) {
         writer.writePrintable(text);
      } else if (this.tag == 4) {
         writer.writeOctets(text);
      } else if (this.tag == 22) {
         writer.writeIa5(text);
      } else if (this.tag == 20) {
         writer.writeT61(text);
      } else {
         // After the other five checks, tag 30 is the only value left that is accepted; any other
         // tag raises error 445.
         if (this.tag != 30) {
            throw new EngineException(445, "CAsnAttributeTypeAndValue: unsupported tag value '" + this.tag + "'");
         }

         writer.writeBmp(text);
      }

      writer.end();
   }

   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof AttributeTypeAndValue)) {
         return false;
      } else if (this == obj) {
         return true;
      } else {
         AttributeTypeAndValue other = (AttributeTypeAndValue)obj;
         return this.tag != other.tag ? false : (!this.oid.equals(other.oid) ? false : this.value.equals(other.value));
      }
   }

   public static int tagFor(String oid, String value) {
      // The four listed OIDs get tag 22 (IA5String); any other attribute gets 19 (PrintableString)
      // when DerWriter.isPrintable accepts the value, otherwise 12 (UTF8String).
      return !oid.equals("1.2.840.113549.1.9.1") && !oid.equals("0.9.2342.19200300.100.1.25") && !oid.equals("0.9.2342.19200300.100.1.3") && !oid.equals("1.2.840.113549.1.9.2") ? (DerWriter.isPrintable(value) ? 19 : 12) : 22;
   }

   public static String escape(String value) {
      String x = value;
      // Example: a,b becomes "a,b" with quotes added; a leading or trailing space also forces
      // quotes, and an inner quote gets a backslash before the whole value is wrapped.
      if (!x.contains(",") && !x.contains("+") && !x.contains("=") && !x.contains("#") && !x.contains("<") && !x.contains(">") && !x.contains("\"") && !x.startsWith(" ") && !x.endsWith(" ")) {
         return value;
      } else {
         if (x.contains("\"")) {
            x = x.replace("\"", "\\\"");
         }

         return "\"" + x + "\"";
      }
   }

   public static String unescape(String value) {
      String x = value;
      // Quotes are stripped only when both ends are quotes; any other value comes back unchanged,
      // and an inner backslash-quote becomes a plain quote.
      if (x.startsWith("\"") && x.endsWith("\"")) {
         x = StringEncoder.substring(x, 1, x.length() - 1);
         if (x.contains("\\\"")) {
            x = x.replace("\\\"", "\"");
         }
      }

      return x;
   }

   /**
    * Scans NAME_TO_OID in a linear pass for a name whose OID matches the value under sameText; if
    * no entry matches, the input is returned unchanged.
    */
   public static String attributeNameFor(String value) {
      KeyIterator iter = Attributes.keys(AttributeTable.NAME_TO_OID);

      while(iter.hasNext()) {
         String key = (String)iter.next();
         if (StringEncoder.sameText(value, (String)Attributes.lookup(AttributeTable.NAME_TO_OID, key))) {
            return key;
         }
      }

      return value;
   }
}
