/*
 * Supplies the JSON-path hooks of AbstractValueParser through a JsonPathMatcher: parse compiles
 * the search path and parses the value, and the other hooks query that matcher. matchesPath and
 * resolvePath treat a missing matcher as no match. getValueExpression, getSegmentCount and
 * getSegment need parse to have run first. reset(true) drops the matcher for nested queries.
 */
package BelviLin;

import java.util.Hashtable;

class ValueParser extends AbstractValueParser {
   private JsonPathMatcher parser;
   private boolean isQuoted;

   public ValueParser(ResultCursor sqlObject, int columnIndex, AdapterVersion adVersion) throws Exception {
      super(sqlObject, columnIndex, adVersion);
   }

   /**
    * Removes the first and last characters, so "\"abc\"" gives "abc"; null or empty input is
    * returned as is.
    */
   private String stripQuotes(String value) {
      return value != null && value.length() != 0 ? value.substring(1, value.length() - 1) : value;
   }

   @Override
   protected String normalizeSearchPath(String valueString) {
      // An empty path means the root "$".
      return StringUtils.isNullOrEmpty(valueString) ? "$" : valueString;
   }

   @Override
   protected void reset(boolean forNestedQuery) throws Exception {
      if (forNestedQuery) {
         this.parser = null;
      }
   }

   @Override
   protected boolean matchesPath(String value, int index) {
      // Builds the path for index - 1, using the quoting recorded by parse.
      return this.parser != null && this.parser.matches(this.buildPath(value, index - 1, this.isQuoted));
   }

   @Override
   protected String resolvePath(String value) {
      return this.parser == null ? null : super.resolvePath(value);
   }

   @Override
   protected String getValueExpression(String valueString) throws Exception {
      // Returns null unless the matcher matches the value, or the path has no segments and the
      // value equals "##value" without regard to case.
      if (!this.parser.matches(valueString) && (this.parser.getSegmentCount() > 0 || !StringUtils.equalsIgnoreCase("##value", valueString))) {
         return null;
      } else {
         String valueExp = null;
         // Type 2 text has its surrounding quotes removed, types 3 and 4 are returned as they are,
         // and any other type gives null.
         switch(this.parser.getValueType()) {
         case 2:
            valueExp = this.stripQuotes(this.parser.getValueText());
            break;
         case 3:
         case 4:
            valueExp = this.parser.getValueText();
            break;
         default:
         }

         return valueExp;
      }
   }

   @Override
   protected int getSegmentCount() {
      return this.parser.getSegmentCount();
   }

   @Override
   protected String getSegment(int index) {
      return this.parser.getSegment(index);
   }

   @Override
   protected boolean[] parse(String searchPath, String valueString) {
      this.parser = new JsonPathMatcher();
      this.parser.setEnabled(true);
      this.parser.setSearchPath(searchPath);
      this.parser.compile();
      this.parser.parseValue(valueString);
      // The flags returned are whether the value type is 1 (also kept as isQuoted) and whether the
      // path has no segments.
      this.isQuoted = this.parser.getValueType() == 1;
      return new boolean[]{this.isQuoted, this.parser.getSegmentCount() == 0};
   }

   @Override
   protected void addRelationColumn(String valueExpression, Hashtable<String, int[]> relationColumns) {
      // The first registration wins; a repeated expression keeps its existing entry.
      if (!relationColumns.containsKey(valueExpression)) {
         relationColumns.put(valueExpression, new int[]{1, 1});
      }

   }
}
