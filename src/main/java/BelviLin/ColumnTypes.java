/*
 * Converts between numeric SQL type codes, type names and the protocol's column type codes, and
 * encodes or decodes single column values. sqlTypeName and sqltypeNameWithSize turn a SQL type
 * code into a type name for a column definition. mysqlTypeCode and mysqlTypeFromName produce the
 * protocol codes, and writeBinaryValue, readBinaryValue and convertValue switch on those codes.
 * The two code sets overlap numerically: 12 means varchar to the first pair of methods but
 * datetime to the value converters. Every member is static, and EPOCH is the shared fallback date.
 */
package BelviLin;

import java.nio.charset.Charset;

class ColumnTypes {
  /**
   * Fallback date that parseDate returns when convertValue meets an unparsable date, so bad input
   * becomes 1970-01-01 instead of an error.
   */
  public static final DateHelper EPOCH = new DateHelper(1970, 1, 1, 0, 0, 0);

  /**
   * Builds a type name that includes its size. Code 12 with size 100 gives varchar(100), but with
   * useAnsiSQL true and size 600 it gives TEXT. useAnsiSQL is unboxed, so it must be non-null
   * whenever sqlType is 12. Codes 4, -5 and 5 all collapse to int, and any code not listed falls
   * back to TEXT.
   */
  public static String sqlTypeName(int sqlType, int size, int precision, int decimalPlaces, Boolean useAnsiSQL) {
      if (sqlType == 12) {
          if (useAnsiSQL && size > 512) {
              return "TEXT";
          } else {
              return String.format("varchar(%d)", size);
          }
      } else if (sqlType == 8) {
          return "double";
      } else if (sqlType == 3) {
          return StringHelper.format("decimal({0},{1})", false, new Object[] { precision, decimalPlaces });
      } else if (sqlType == 4 || sqlType == -5 || sqlType == 5) {
          return "int";
      } else if (sqlType == 91) {
          return "date";
      } else if (sqlType == 93) {
          return "datetime";
      } else if (sqlType == 16) {
          return "tinyint";
      } else if (sqlType == -2) {
          return "binary(" + size + ")";
      } else if (sqlType == -3 || sqlType == -4) {
          return "varbinary(" + size + ")";
      } else {
          return "TEXT";
      }
  }

  /**
   * Returns the bare type name and writes two default numbers into values[0] and values[1], so a
   * caller needs an array of at least two elements. For example, code 5 yields smallint with
   * values {5, 0}, and -1 marks a number that does not apply. For codes -2, -3 and -4 and for the
   * TEXT fallback, the array is left untouched, so callers should pre-fill it.
   */
  public static String sqltypeNameWithSize(int sqlType, int[] values) {
      if (sqlType == 12) {
          values[0] = -1;
          values[1] = -1;
          return "varchar";
      } else if (sqlType == 8) {
          values[0] = 10;
          values[1] = 5;
          return "double";
      } else if (sqlType == 3) {
          values[0] = 10;
          values[1] = 5;
          return "decimal";
      } else if (sqlType == 4) {
          values[0] = 10;
          values[1] = 0;
          return "int";
      } else if (sqlType == 5) {
          values[0] = 5;
          values[1] = 0;
          return "smallint";
      } else if (sqlType == -5) {
          values[0] = 19;
          values[1] = 0;
          return "bigint";
      } else if (sqlType == -6) {
          values[0] = 3;
          values[1] = 0;
          return "tinyint";
      } else if (sqlType == 91) {
          values[0] = -1;
          values[1] = -1;
          return "date";
      } else if (sqlType == 93) {
          values[0] = -1;
          values[1] = -1;
          return "datetime";
      } else if (sqlType == 92) {
          values[0] = -1;
          values[1] = -1;
          return "time";
      } else if (sqlType == 16) {
          // Code 16 is the only branch that returns an upper-case name other than TEXT, with
          // values {1, -1}.
          values[0] = 1;
          values[1] = -1;
          return "TINYINT";
      } else if (sqlType == -2) {
          return "binary";
      } else if (sqlType == -3 || sqlType == -4) {
          return "varbinary";
      } else {
          return "TEXT";
      }
  }

  /**
   * Maps a SQL type code to the protocol code that the binary reader and writer switch on. Several
   * inputs share one output, for example 16 and -6 both give 1, and every unlisted code falls
   * through to 253.
   */
  public static int mysqlTypeCode(int ansisql) {
      switch (ansisql) {
          case 3:
              return 0; //DECIMAL;
          case 16:
          case -6:
              return 1; //TINY;
          case 5:
              return 2; //SHORT;
          case 4:
              return 3; //LONG;
          case 6:
              return 4; // FLOAT;
          case 8:
              return 5; //DOUBLE;
          case 12:
          case 2000:
          case 66647:
              return 253; // VARCHAR;
          case 2004:
          case -2:
          case -3:
              return 252; // BLOB;
          case 91:
              return 10; //DATE;
          case 92:
              return 11; //TIME;
          case 93:
              return 7; //DATETIME;
          case -5:
              return 8; //LONGLONG;
          default:
              return 253;  // VARCHAR;
      }
  }

  /**
   * Matches the name case-insensitively after stripping a leading SYSTEM. prefix of seven
   * characters, so System.Int32 becomes INT32 and yields 3. Unknown names give 253. DATETIME and
   * TIMESTAMP map to different codes, 12 and 7. typeName must be non-null because it is
   * upper-cased first.
   */
  public static int mysqlTypeFromName(String typeName) {
      String rc = typeName.toUpperCase();
      if (rc.startsWith("SYSTEM.")) {
          rc = rc.substring(7);
      }
      if (rc.equals("STRING")) return 253;
      else if (rc.equals("DOUBLE")) return 5;
      else if (rc.equals("INT") || rc.equals("INT32") || rc.equals("INTEGER")) return 3;
      else if (rc.equals("LONG")) return 8;
      else if (rc.equals("DATE")) return 10;
      else if (rc.equals("DATETIME")) return 12;
      else if (rc.equals("TIMESTAMP")) return 7;
      else if (rc.equals("BOOLEAN") || rc.equals("BIT")) return 1;
      else if (rc.equals("FLOAT")) return 4;
      else if (rc.equals("SHORT") || rc.equals("INT16")) return 2;
      else if (rc.equals("TIME")) return 11;
      else if (rc.equals("DECIMAL")) return 0; //DECIMAL=0
      else return 253; // string
  }
  /**
   * Appends the value of column cIndex from the current row of rs to dest, in the binary layout
   * chosen by sqlType. A null value writes nothing at all. Each case casts to one boxed type, so
   * the value's runtime class must match or the cast throws ClassCastException: code 3 needs an
   * Integer, 8 a Long and 5 a Double. Unlisted codes throw ReportException.
   */
  public static void writeBinaryValue(int sqlType,PacketWriter dest, Charset charset,int cIndex, StreamedResultSet rs) throws Exception {
      Object value = rs.getValue(cIndex);
      if (value == null) return;

      switch (sqlType) {

          case 1:
              // Booleans become 1 or 0; any other value must be a Byte.
              if (value instanceof Boolean) {
                  if (((Boolean) value)) dest.writeByte(1);
                  else dest.writeByte(0);
              }  else { // it's some kind of number
                  dest.writeByte(((Byte) value).byteValue());
              }
              break;
          case 0:
              // Decimal values go out as text taken from rs.getString, not as a binary number.
              String valueStr = rs.getString(-1, cIndex);
              ByteEncoder.writeString(dest, valueStr, charset);
              break;
          // Code 6 writes no bytes.
          case 6:
            break;
          case 8:
            long l = (Long) value;
            dest.writeLong(l);
            break;
          case 2:
              int smallInt = (Integer) value;
              dest.writeInt16(smallInt);
              break;
          case 3:
              int mediumInt = (Integer) value;
              dest.writeInt32(mediumInt);
              break;
          case 4:
              float flt = (Float) value;
              dest.writeFloat(flt);
              break;
          case 5:
              double dbl = (Double) value;
              dest.writeDouble(dbl);
              break;

          case 7: // timestamp
          case 10: // date
          case 11: // time
          case 12: { //dateTime
              // Accepts either DateHelper or java.util.Date; any other class writes nothing for
              // this column.
              DateHelper dt = null;
              if (value instanceof DateHelper) {
                  dt = (DateHelper) value;
              } else if (value instanceof java.util.Date) {
                  dt = new DateHelper((java.util.Date) value);
              }
              if (dt == null) {
                  break;
              }
              if (sqlType == 10) // only date
              {
                  //each datetime binary value is prefixed with one byte showing the length of the value - date should be 4
                  dest.writeByte(4);
                  // After the length byte come a two-byte year, then month and day, which totals
                  // the 4 bytes the prefix announces.
                  dest.writeInt16(dt.getYear());
                  dest.writeByte(dt.getMonth());
                  dest.writeByte(dt.getDay());
              } else if (sqlType == 11) // only time
              {
                  dest.writeByte(12); // length prefix, then five zero bytes for the sign and day count
                  dest.writeBytes(new byte[5]);
                  dest.writeByte(dt.getHour());
                  dest.writeByte(dt.getMinute());
                  dest.writeByte(dt.getSecond());
                  // The five zero bytes, three time bytes and this 4-byte microsecond field add up
                  // to the 12 announced by the prefix.
                  dest.writeInt32(dt.getMicroseconds());
              } else // datetime
              {
                  // Codes 7 and 12 share this layout: a 2-byte year, five single-byte fields and 4
                  // microsecond bytes, which totals 11, the announced length.
                  dest.writeByte(11);
                  dest.writeInt16(dt.getYear());
                  dest.writeByte(dt.getMonth());
                  dest.writeByte(dt.getDay());
                  dest.writeByte(dt.getHour());
                  dest.writeByte(dt.getMinute());
                  dest.writeByte(dt.getSecond());
                  dest.writeInt32(dt.getMicroseconds());
              }
          }
          break;
          case 15:
          case 253: // var string
          case 254: // string
              // String codes require a String value, which is written through ByteEncoder with the
              // given charset.
              String strVal = (String) value;
              ByteEncoder.writeString(dest, strVal, charset);
              break;
          default:
              throw new ReportException("MySql data type " + sqlType + " is not supported in binary protocol.");
      }
  }

    /**
     * Reads one value in the same layouts that writeBinaryValue produces and returns it boxed. It
     * returns null for code 6, for unlisted codes and for any exception while reading, so a
     * truncated packet surfaces as null rather than as an error.
     */
    public static Object readBinaryValue(int sqlType, PacketReader src, Charset cs) {
        try {
            switch (sqlType) {
                case 1: //parse tinyint used for booleans
                    return src.readUInt8();
                case 2: // smallint
                    return (Integer) src.readUInt16();
                case 3: // int
                    return (Integer) src.readInt32();
                case 5:  // double
                    return (Double) PacketReader.toDouble(src.readBytes(8));
                case 4: // float
                    return (Float) PacketReader.toFloat(src.readBytes(4));
                case 6: { // used as marker for NULL value - treat it just like in the text protocol
                    return null;
                }
                case 8:
                    return (Long) src.readInt64();
                case 10: // date
                {
                    // The length byte is read only to move past it; the four-byte date layout is
                    // always assumed.
                    int dLen = src.readUInt8();
                    int year = src.readUInt16();
                    int month = src.readUInt8();
                    int day = src.readUInt8();
                    return new DateHelper(year, month, day, 0, 0, 0);
                }

                case 12: // datetime
                case 7:
                    int dtLen = src.readUInt8();
                    int year = src.readUInt16();
                    int month = src.readUInt8();
                    int day = src.readUInt8();
                    int hour = src.readUInt8();
                    int minute = src.readUInt8();
                    int second = src.readUInt8();
                    // The fractional field is read so that its four bytes are consumed, but it is
                    // not passed to DateHelper, so sub-second precision is dropped.
                    int miliseconds = src.readInt32();
                    return new DateHelper(year, month, day, hour, minute, second);
                case 11: // time
                    int timeLen = src.readUInt8();
                    byte[] zeroes = src.readBytes(5);
                    // These variables are reused from the datetime case, which is legal because a
                    // switch shares one scope. The date part is fixed at 1970-01-01 and the five
                    // leading bytes are skipped.
                    hour = src.readUInt8();
                    minute = src.readUInt8();
                    second = src.readUInt8();
                    miliseconds = src.readInt32();
                    return new DateHelper(1970, 1, 1, hour, minute, second);
                case 15: // VARCHAR
                case 253: // VAR_STRING
                case 254:
                case 252:
                    // Code 252 is also read as a string here, through ByteEncoder with the given
                    // charset.
                    return ByteEncoder.readString(src, cs);

                default:
                    return null;
            }
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Normalises a text value for sqlType. Null stays null, and an empty string becomes null
     * except for the string codes 254, 253 and 15, where it is kept. Code 16 gives "1" only for
     * true or 1 and "0" for everything else. Code 1 rewrites only true and false and passes
     * numbers through. Codes 12 and 10 reparse the text and reformat it, so an unparsable date
     * becomes 1970-01-01 00:00:00 or 1970-01-01 through EPOCH. Other codes return the value
     * unchanged.
     */
    public static String convertValue(int sqlType, String value) throws ReportException2 {
        if (value == null) return null;
        if (value.length() <= 0 && sqlType != 254 && sqlType != 253 && sqlType != 15) return null;  // 15 = VARCHAR
        switch (sqlType) {
            case 16: // BIT
                return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") ? "1" : "0";
            case 1: // tinyint
                if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
                    return value.equalsIgnoreCase("true") ? "1" : "0";
                }
                break;
            case 12: // datetime
                return parseDate(value, null, EPOCH).format("yyyy-MM-dd HH:mm:ss");
            case 10: // date
                return parseDate(value, null, EPOCH).format("yyyy-MM-dd");
        }
        return value;
    }

    /**
     * Uses the explicit format when sqlFormat is non-empty, otherwise DateHelper's own parser. Any
     * exception is swallowed and dflt is returned, so callers never see a parse failure and cannot
     * tell a fallback from a real date equal to dflt.
     */
    public static DateHelper parseDate(String value, String sqlFormat, DateHelper dflt) {
        try {
            if (sqlFormat != null && sqlFormat.length() > 0) {
                return DateHelper.parseDate(value, sqlFormat);
            } else {
                return DateHelper.parse(value);
            }
        } catch (Exception e) {
            // unparsable values fall back to the default
        }
        return dflt;
    }

}
