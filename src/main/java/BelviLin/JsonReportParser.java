/*
 * Turns a report's JSON token stream into flat output rows. In jsonMode, startToken builds
 * columnIndex on its first call, tracks object and array starts, pushes a RowNode for each
 * "Rows/Row" object and flushes a completed row when the next one opens; endToken places ColData
 * values by column position into rowValues, records id columns, row type and group name, and marks
 * a row complete after its last header column. flushRow lays rowValues out as a vector by
 * columnIndex, and writeRows sends the buffered vectors to the output row, filling "rowgroup" from
 * the RowNode chain. Outside jsonMode, endToken joins nested column titles and hands other tokens
 * to the base parser; once error is set, both handlers ignore further tokens.
 */
package BelviLin;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class JsonReportParser extends BaseReportParser {
	  private boolean indentSubRows = false;
	  private boolean rowComplete = false;
	  private Hashtable<String, String> rowValues = new Hashtable<String, String>();
	  /**
	   * Maps a column key to its position in each row vector; built once from setColumnNames and
	   * the headers, then grown by "_id" columns.
	   */
	  private HashMap<String, Integer> columnIndex;
	  private ArrayList<String> idColumnNames = new ArrayList<String>();
	  /**
	   * Number of pieces the first column value's path splits into on "Row/", which makeIndent
	   * turns into indentation; reset to 2 after each flushed row.
	   */
	  private int rowDepth = 2;
	  private String rowType = null;
	  private String rowSection = null;
	  private String defaultValue;
	  private String[] columnNames;
	  private ArrayList<Vector> rowVectors = new ArrayList<Vector>();
	  /**
	   * Rows/Row objects currently open, innermost last.
	   */
	  private ArrayList<RowNode> rowStack = new ArrayList<RowNode>();
	  /**
	   * One entry per vector in rowVectors, giving the RowNode whose group path fills that row's
	   * "rowgroup" column.
	   */
	  private ArrayList<RowNode> rowNodes = new ArrayList<RowNode>();
	  private RowNode currentRow;
	  private String lastColumnTitle = null;
	  /**
	   * Position of the first header's column, the one that receives the indent.
	   */
	  private int rowIdIndex = 0;
	  private String rowId;
      private ActivityLogger logger = null;
	  /**
	   * One Rows/Row object in the nesting; groupPathValue caches the joined path once
	   * pathResolved is set.
	   */
	  static class RowNode {
		public RowNode parent;
		public String groupName;
		public String groupPathValue;
		public boolean pathResolved;

		private RowNode() {}
	  }
	  public JsonReportParser(RequestContext originalCtx) throws ReportException2 {
		super(originalCtx);
		logger = JobRegistry.getJob(originalCtx);
	  }
	  
	  @Override
	  public void startToken(String token) {
		if (this.error != null) {
	    	return;
	    }
	    if (this.jsonMode) {
	      try
	      {
	        // Names come first, then headers not yet present, with empty headers taking
	        // defaultValue; given names "a","b" and headers "c","a" that normalize to those keys,
	        // positions are 0, 1 and 2 and rowIdIndex becomes 2.
	        if (this.columnIndex == null)
	        {
	          this.columnIndex = new HashMap<String, Integer>();
	          if (this.columnNames != null) {
	            for (String name : this.columnNames) {
	              this.columnIndex.put(StringUtils.normalize(name), Integer.valueOf(this.columnIndex
	                .size()));
	            }
	          }
	          Object oldColumnNames = null;
	          for (int x = 0; x < this.headers.size(); x++)
	          {
	            if ((StringUtils.isEmpty(this.headers.get(x))) && (
	              
	              (!StringUtils.isEmpty(this.defaultValue)))) {
	              this.headers.setElementAt(this.defaultValue, x);
	            }
	            String s = StringUtils.toColumnKey(StringUtils.normalize(this.headers
	              .get(x)));
	            if (!this.columnIndex.containsKey(s))
	            {
	              int curColIndex = this.columnIndex.size();
	              this.columnIndex
	                .put(s, Integer.valueOf(this.columnIndex.size()));
	              // rowIdIndex only moves when the first header adds a new key; otherwise it keeps
	              // its previous value.
	              if (x == 0) {
	                this.rowIdIndex = curColIndex;
	              }
	            }
	          }
	        }
	        this.inObject = false;
	        this.inArray = false;
	        if (token.equals("{")) {
	          this.inObject = true;
	        } else if (token.equals("[")) {
	          this.inArray = true;
	        } else {
	          // Any other token is a name and extends the path buffer.
	          this.buffer.push(token);
	        }
	        String path = this.buffer.toString();
	        if ((this.inObject) || (this.inArray))
	        {
	          // A row finished by endToken is written out only when the next object or array
	          // opens; at the top-level "/json/Rows/Row" all buffered rows are also sent out.
	          if (this.rowComplete)
	          {
	            flushRow();
	            if (StringUtils.equalsIgnoreCase(path, "/json/Rows/Row")) {
	              writeRows();
	            }
	          }
	          // Each Rows/Row object gets a node whose parent is the enclosing open row, so
	          // groupPath can join their group names.
	          if ((this.inObject) && (StringUtils.endsWith(path, "Rows/Row", true)))
	          {
	            RowNode newNode = new RowNode();
	            newNode.parent = (this.rowStack.size() == 0 ? null : this.rowStack.get(this.rowStack.size() - 1));
	            this.rowStack.add(newNode);
	          }
	          if (PathMatcher.matches(this.matchPattern, path)) {
	            this.valueSink.accept(path);
	          }
	          if (this.inArray) {
	            this.valueOpen = true;
	          }
	        }
	        this.value = null;
	      }
	      catch (Exception ex)
	      {
	        this.error = ErrorUtils.wrap(ex);
	      }
	    } else {
	      super.startToken(token);
	    }
	  }
	  
	  
	  @Override
	  public void endToken(String token) {
		if (this.error != null) {
	    	return;
	    }
	    // 1 when the closing token is empty, 0 otherwise
	    int parentState = 0;
	    // Zero means the closing token ends the outermost level, which flushes and writes
	    // everything still buffered.
	    int pos = this.parserState.depth() - 1;
	    if (this.jsonMode)
	    {
	      String path = this.buffer.toString();
	      if ((token.equals("}")) || (token.equals("]")) || (pos == 0))
	      {
	        try
	        {
	          // A row is complete once columnPos reaches the last header on a Row or Row/Header
	          // path, e.g. columnPos 2 with three headers, and either no name is pending or the
	          // token closes an object.
	          if ((this.columnPos + 1 == this.headers.size()) && (
	            (StringUtils.endsWith(path, "Rows/Row", true)) || (StringUtils.endsWith(path, "Rows/Row/Header", true))) && (
	            (StringUtils.isEmpty(this.pendingName)) || (token.equals("}"))))
	          {
	            this.rowComplete = true;
	            this.columnPos = -1;
	            if (!StringUtils.isEmpty(this.rowId)) {
	              this.rowValues.put("rowid", this.rowId);
	            }
	            // Summary rows drop rowId so that the next section's Header/ColData/Id can set a
	            // fresh one.
	            if (StringUtils.equalsIgnoreCase(this.rowSection, "summary")) {
	              this.rowId = null;
	            }
	          }
	          this.valueOpen = false;
	          if (pos == 0)
	          {
	            flushRow();
	            writeRows();
	          }
	          // Closing a Rows/Row object pops its node into currentRow, which flushRow attaches
	          // to the next row it writes.
	          if (StringUtils.equalsIgnoreCase(token, "}"))
	          {
	            if (StringUtils.endsWith(path, "Rows/Row", true))
	              if (this.rowStack.size() > 0)
	              {
	                int idx = this.rowStack.size() - 1;
	                this.currentRow = this.rowStack.get(idx);
	                this.rowStack.remove(idx);
	              }
	          }
	        }
	        catch (Exception ex)
	        {
	          this.error = ErrorUtils.wrap(ex);
	        }
	        return;
	      }
	      if (StringUtils.isEmpty(token)) {
	        parentState = 1;
	      } else if (!StringUtils.isEmpty(this.pendingName)) {
	        // Named values outside ColData/value are row metadata: an Id becomes a column named
	        // after the current header plus "_id", the first Header id also becomes rowId, and
	        // type and group fill rowType and the open node's groupName.
	        if (!StringUtils.endsWith(path, "ColData/value", true))
	        {
	          if ((!StringUtils.isEmpty(this.value)) && (
	            (StringUtils.endsWith(path, "Row/ColData/Id", true)) || (StringUtils.endsWith(path, "Header/ColData/Id", true))))
	          {
	            String key = StringUtils.toColumnKey(StringUtils.normalize(
	              (String)this.headers.get(this.columnPos))) + "_id";
	            this.rowValues.put(key, this.value);
	            if (!this.idColumnNames.contains(key)) {
	              this.idColumnNames.add(key);
	            }
	            if (!this.columnIndex.containsKey(key)) {
	              this.columnIndex.put(key, Integer.valueOf(this.columnIndex.size()));
	            }
	            if (StringUtils.isEmpty(this.rowId)) {
	              if (StringUtils.endsWith(path, "Header/ColData/Id", true))
	              {
	                this.rowValues.put("rowid", this.value);
	                this.rowId = this.value;
	              }
	            }
	          }
	          else if ((StringUtils.endsWith(path, "Row/type", true)) && (StringUtils.isEmpty(this.rowType)))
	          {
	            this.rowType = this.value;
	          }
	          else if ((StringUtils.endsWith(path, "Row/group", true)) && (
	            (this.rowStack.size() > 0)))
	          {
	            this.rowStack.get(this.rowStack.size() - 1).groupName = this.value;
	          }
	          // Drops the name from the path and stores nothing in the row's columns.
	          this.buffer.pop();
	          return;
	        }
	        // Each ColData value advances the column position; a first column starting with
	        // "Unable to display more data" triggers warnMoreData.
	        this.columnPos += 1;
	        if ((this.columnPos == 0) && (StringUtils.startsWith(this.value, "Unable to display more data", true)))
	        {
	          warnMoreData(this.value);
	        }
	      }
	      if ((parentState == 0) && ((this.parserState
	        .currentKind() == 1) || (this.parserState.currentKind() == 0)))
	      {
	        this.buffer.pop();
	        return;
	      }
	      try
	      {
	        // Column positions past the header list end up as an error instead of a stored value.
	        if (this.columnPos > this.headers.size()) {
	          throw ErrorFactory.create(327685, ErrorCategory.DATA_SOURCE,
	            "Column index is greater than the number of columns defined.");
	        }
	        this.rowValues.put(
	          StringUtils.toColumnKey(StringUtils.normalize(
	          (String)this.headers.get(this.columnPos))), this.value);
	        // The first column fixes the section from the path:
	        // "/json/Rows/Row/Summary/ColData/value" gives rowSection "Summary".
	        if (this.columnPos == 0)
	        {
	          this.rowDepth = StringUtils.split(path, "Row/").length;
	          this.rowSection = path.substring(0, path.indexOf("/ColData"));
	          this.rowSection = this.rowSection.substring(this.rowSection.lastIndexOf("/") + 1, this.rowSection
	            .length());
	        }
	      }
	      catch (Exception ex)
	      {
	        this.error = ErrorUtils.wrap(ex);
	      }
	      this.value = null;
	      // Inside an array with an empty closing token the name stays on the path for the next
	      // element.
	      if ((parentState == 0) || (!this.parserState.tokenAt(pos).equals("["))) {
	        this.buffer.pop();
	      }
	      return;
	    }
	    String path = this.buffer.toString();
	    // Nested column definitions outside jsonMode: a child title is prefixed with the parent's
	    // title, so parent "Total" with child "Q1" is recorded as "Total_Q1", and the parent's own
	    // header entry is removed.
	    if (StringUtils.contains(path, "/Columns/column/Columns/column", true)) {
	      try
	      {
	        String jsonPath = "/json" + 
	          path.substring(path.lastIndexOf("/Columns/Column"), path
	          .length());
	        if (!token.equals("}"))
	        {
	          if (!token.equals("]"))
	          {
	            if (StringUtils.endsWith(jsonPath, "Columns/Column/ColTitle", true))
	            {
	              // nested column groups: prefix the child titles with the parent title
	              if (StringUtils.isEmpty(this.lastColumnTitle)) {
	                int lastIdx = this.headers.size() - 1;
	                this.lastColumnTitle = ((String)this.headers.get(lastIdx));
	                this.headers.removeElementAt(lastIdx);
	              }
	              this.metaBuilder.reset();
	              this.metaBuilder.add(this.metaEntry);
	              this.value = (
	                (StringUtils.isEmpty(this.lastColumnTitle) ? "" : new StringBuilder().append(this.lastColumnTitle).append("_").toString()) + 
	                this.value);
	              recordColumn(jsonPath, this.value);
	            }
	            else if (token.equals("MetaData"))
	            {
	              this.metaBuilder.finish();
	              finishMeta();
	            }
	            else {
	              recordColumn(jsonPath, this.value);
	            }
	            this.buffer.pop();
	          }
	        }
	      }
	      catch (ReportException2 ex)
	      {
	        this.error = ex;
	      }
	    } else {
	      // Leaving the nested columns resets the parent title so the next group starts without a
	      // prefix.
	      this.lastColumnTitle = null;
	      super.endToken(token);
	    }
	  }
	  
	  /**
	   * Does nothing outside jsonMode or when no values were collected. Values go to their
	   * columnIndex positions; the rowtype column gets a summary section as is, otherwise rowType
	   * falling back to rowSection, and a Header section is reported as "Section".
	   */
	  private void flushRow() throws ReportException2 {
		if (!this.jsonMode) {
	      return;
	    }
	    if (this.rowValues.size() == 0) {
	      return;
	    }
	    Vector row = new Vector();
	    row.setSize(this.columnIndex.size());
	    String indent = this.indentSubRows ? makeIndent(this.rowDepth) : "";
	    boolean headerRow = StringUtils.equalsIgnoreCase(this.rowSection, "Header");
	    
	    if (headerRow) {
	      this.rowSection = "Section";
	    }
	    if (this.columnIndex.containsKey("rowtype")) {
	      row.set(((Integer)this.columnIndex.get("rowtype")).intValue(), StringUtils.equalsIgnoreCase(this.rowSection, "summary") ? this.rowSection : StringUtils.firstNonEmpty(this.rowType, this.rowSection));
	    }
	    
	    Enumeration e = StringUtils.keys(this.columnIndex);
	    while (e.hasMoreElements()) {
	      String column = (String)e.nextElement();
	      
	      if (this.rowValues.containsKey(column)) {
	        int index = ((Integer)this.columnIndex.get(column)).intValue();
	        row.set(index, index == this.rowIdIndex ? indent + this.rowValues.get(column) : this.rowValues.get(column));
	      }
	    }
	    
	    this.rowVectors.add(row);
	    
	    // A header row belongs to the innermost still-open Rows/Row, while other rows take the
	    // node just closed in endToken.
	    if ((headerRow) && (this.rowStack.size() > 0)) {
	      this.rowNodes.add(this.rowStack.get(this.rowStack.size() - 1));
	    } else {
	      this.rowNodes.add(this.currentRow);
	    }
	    this.currentRow = null;
	    
	    this.rowComplete = false;
	    this.rowValues.clear();
	    this.rowDepth = 2;
	    this.rowType = null;
	    this.rowSection = null;
	  }
	  /**
	   * Each buffered vector is placed in the context's output row and either committed or handed
	   * to rowConsumer, after which all buffers and the row stack are cleared.
	   */
	  private void writeRows() throws ReportException2 {
		int groupIndex = -1;
	    if (this.columnIndex.containsKey("rowgroup")) {
	      groupIndex = ((Integer)this.columnIndex.get("rowgroup")).intValue();
	    }
	    for (int i = 0; i < this.rowVectors.size(); i++)
	    {
	      ResultRow row = this.context.outputRow();
	      row.setActive(true);
	      Vector outputRow = (Vector)this.rowVectors.get(i);
	      // Rows without a node, or whose group path is null, keep whatever the rowgroup position
	      // already holds.
	      if ((groupIndex > -1) && (i < this.rowNodes.size()))
	      {
	        String path = groupPath(this.rowNodes.get(i));
	        if (path != null) {
	          outputRow.set(groupIndex, path);
	        }
	      }
	      row.setColumnIndex(this.columnIndex);
	      row.setValues(outputRow);
	      if (this.rowConsumer == null)
	    	  this.context.commitRow();
	      else {
	    	  this.rowConsumer.consume(this.context);
	      }
	    }
	    this.rowVectors.clear();
	    this.rowNodes.clear();
	    this.rowStack.clear();
	    this.currentRow = null;
	  }
	  // Joins the group names from the outermost row down with "|", caching the result per node.
	  private String groupPath(RowNode node)
	  {
	    if (node == null) {
	      return null;
	    }
	    if (!node.pathResolved)
	    {
	      // Group names "Income", none and "Sales" from outermost to innermost give
	      // "Income|Sales"; with no names at all the result is null.
	      String parentPath = groupPath(node.parent);
	      if (node.groupName == null) {
	        node.groupPathValue = parentPath;
	      } else if (parentPath == null) {
	        node.groupPathValue = node.groupName;
	      } else {
	        node.groupPathValue = (parentPath + "|" + node.groupName);
	      }
	      node.pathResolved = true;
	    }
	    return node.groupPathValue;
	  }
	  public void setIndentSubRows(boolean indent)
	  {
	    this.indentSubRows = indent;
	  }
	  /**
	   * Two spaces per level above 2, so depth 4 gives four spaces and depths of 2 or less give
	   * none.
	   */
	  private String makeIndent(int depth) {
	    StringBuilder indent = new StringBuilder();
	    for (int i = 2; i < depth; i++) {
	      indent.append("  ");
	    }
	    return indent.toString();
	  }
	  public String[] getIdColumns() {
	    return StringUtils.toArray(this.idColumnNames);
	  }
	  public void setDefaultValue(String value) {
	    this.defaultValue = value;
	  }
	  public void setColumnNames(String[] columnNames) {
	    this.columnNames = columnNames;
	  }
	  /**
	   * Logs the warning when a logger exists; if the ThrowMoreDataError setting is true it also
	   * sets error, which stops all later token handling.
	   */
	  private void warnMoreData(String warning) {
	    try {
	      if (this.logger != null) {
	        this.logger.log(3, LogLevel.WARNING, new StringBuilder().append("WARNING: ").append(warning).toString());
	      }
	      if (StringUtils.parseBoolean(this.context.getSetting("ThrowMoreDataError"), false)) {
	        this.error = ErrorUtils.wrap(new ErrorBuilder.Builder().code(0).category(ErrorCategory.DATA_SOURCE).message(warning).build());
	      }
	    }
	    catch (ReportException2 re) {
	      throw ErrorUtils.unchecked(re);
	    }
	  }
}
