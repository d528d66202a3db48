/*
 * Builds XML request bodies and query XML by turning column lists and per-row property settings
 * into a tree of ResultNode elements, then serializing that tree; it also builds endpoint URLs and
 * forwards HTTP calls through an OAuthSettings executor. In buildRequestXml, addPath turns the
 * included columns into a skeleton, mergeNodes pre-fills it from default elements, and the request
 * properties are layered on top through applyAggregate, applyLineIdMatch and a final strategy-1
 * merge before serializeNodes renders the result. The fields idxLineItem, blnLnItemID and idLst
 * carry state between property iterations and applyAggregate calls, so the order in which
 * properties arrive matters. initExecutor, reached through authorize, must run before sendRequest,
 * because executor starts out null. ResponseCollector gathers the response bytes pushed by an
 * XmlStreamReader and rethrows any buffering error when finish is called.
 */
package BelviLin;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class XmlRequestBuilder {

	/**
	 * Names treated as repeatable groups: isCompositeName compares a name against this list after
	 * cutting a "#" suffix, and addPath marks new nodes with a matching name as aggregate, which
	 * changes how mergeNodes handles them.
	 */
	protected static String compositeElements = "AppliedTo,CustomField,Email,Line,LinkedTxn,Offering,Phone,TaxLine,WebSite,TaxRateDetail,ItemGroupLine,AttachableRef";

	protected RequestContext config;
	protected ResultRow context;
	/**
	 * Stays null until initExecutor runs; every sendRequest overload ends up dereferencing it.
	 */
	protected OAuthSettings executor = null;
	protected ExecutionContext session = new ExecutionContext();
	protected boolean useToken = true;
    /**
     * Line number parsed from a "#n" property suffix during insert or normal update;
     * applyAggregate uses it once to skip to the n-th matching sibling and then sets it to -1, and
     * buildRequestXml uses it as the key for grouping line properties.
     */
    private int idxLineItem;
    /**
     * Set when applyAggregate has chosen a node to descend into and cleared after the recursive
     * call; together with the local inserted flag it decides whether applyAggregate throws.
     */
    private boolean blnLnItemID = false;
    /**
     * Keys of the form "recordId:lineId:remainingPath" already claimed by claimLineId, so one
     * existing line is not matched twice for the same sub-path on this instance.
     */
    ArrayList<String> idLst = new ArrayList<String>();

    /**
     * Name/value pairs filled by addHeader; buildUrl renders them as the URL's query string.
     */
    ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

	/**
	 * Passes useRowSettings as false, so the executor is built from the connection properties
	 * alone.
	 */
	protected void authorize(boolean requireToken) throws ReportException2 {
		initExecutor(requireToken, false);
	}
	
	/**
	 * Builds the executor from the config alone, or from the config plus the current row when
	 * useRowSettings is set; the token check runs only when both requireToken and the useToken
	 * field are true.
	 */
	protected void initExecutor(boolean requireToken, boolean useRowSettings) throws ReportException2 {
	    if (requireToken && useToken) {
      // the token comes from the connection properties, or from the row settings when those are used
			String accessToken = config.getProperty("token");
			if (useRowSettings) {
				accessToken = context.getValue("token");
			}
			if (useRowSettings) {
				executor = new OAuthSettings(this.config, this.context);
			} else {
				executor = new OAuthSettings(this.config);
			}
			// The error is thrown only when both the token and CustomBaseURL are empty, so a
			// custom base URL lets setup finish without a token.
			if (StringUtils.isNullOrEmpty(accessToken) && StringUtils.isNullOrEmpty(config.getProperty("CustomBaseURL"))) {
			  // neither a token nor a custom endpoint was given
				throw ErrorFactory.create(327683, ErrorCategory.DATA_SOURCE, "A token must be specified.");
			}
		} else if (useRowSettings) {
			executor = new OAuthSettings(this.config, this.context);
		} else {
			executor = new OAuthSettings(this.config);
		}
	}

	/**
	 * Cuts the name at its first "#" (when "#" is not the first character) before the lookup; for
	 * example "Line#2" becomes "Line" and returns true, while "Address" returns false because it
	 * is not in compositeElements.
	 */
	protected boolean isCompositeName(String columnName) {
	  if (columnName.indexOf("#") > 0) {
	    columnName = columnName.substring(0, columnName.indexOf("#"));
    }
		boolean result = false;
		String[] allowed = compositeElements.split(",");
		for (int i = 0; i < allowed.length; i++) {
			if (columnName.equals(allowed[i])) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Uses the first child named "Type" (ignoring case); with no such child the type stays empty
	 * and the result is false.
	 */
	protected boolean isCategory(Vector<ResultNode> vecElements) throws ReportException2 {
		String entityType = "";
		for (int i = 0; i < vecElements.size(); i++) {
      ResultNode elem = vecElements.elementAt(i);
			if (StringUtils.equalsIgnoreCase(elem.name, "Type")) {
				entityType = elem.value;
				break;
			}
		}		
		return StringUtils.equalsIgnoreCase(entityType, "CATEGORY");
	}
	
	/**
	 * Maps one composite column name to a comma-separated list of flattened columns, each prefixed
	 * with groupPrefix; for example ("x", "Email", "BillTo_") yields
	 * "BillTo_Email_Id,BillTo_Email_Address,…,BillTo_Email_Tag". Names with no branch return an
	 * empty string.
	 */
	protected String expandColumns(String entityName, String columnName, String groupPrefix) {
		String columns = "";
		if (columnName.equals("Address")) {
			columns = groupPrefix + "Address_Id," + groupPrefix + "Address_Line1," + groupPrefix + "Address_Line2,"
					+ groupPrefix + "Address_Line3," + groupPrefix + "Address_Line4," + groupPrefix + "Address_Line5," + groupPrefix + "Address_City,"
					+ groupPrefix + "Address_Country," + groupPrefix + "Address_CountryCode," + groupPrefix + "Address_CountrySubDivisionCode,"
					+ groupPrefix + "Address_PostalCode," + groupPrefix + "Address_PostalCodeSuffix," + groupPrefix + "Address_GeoCode,"
					+ groupPrefix + "Address_DateLastVerified," + groupPrefix + "Address_Default," + groupPrefix + "Address_Tag";
		} else if (columnName.equals("CustomField")) {
			columns = groupPrefix + "CustomField_DefinitionId," + groupPrefix + "CustomField_Name";
		} else if (columnName.equals("Email")) {
			columns = groupPrefix + "Email_Id," + groupPrefix + "Email_Address," + groupPrefix + "Email_DateLastVerified,"
					+ groupPrefix + "Email_Default," + groupPrefix + "Email_Tag";
		} else if (columnName.equals("Phone")) {
			columns = groupPrefix + "Phone_Id," + groupPrefix + "Phone_DeviceType," + groupPrefix + "Phone_CountryCode,"
					+ groupPrefix + "Phone_AreaCode," + groupPrefix + "Phone_ExchangeCode," + groupPrefix + "Phone_Extension,"
					+ groupPrefix + "Phone_FreeFormNumber," + groupPrefix + "Phone_PIN," + groupPrefix + "Phone_DateLastVerified,"
					+ groupPrefix + "Phone_Default," + groupPrefix + "Phone_Tag";
		} else if (columnName.equals("Offering")) {
			columns = groupPrefix + "Offering_OfferingId," + groupPrefix + "Offering_OfferingName," + groupPrefix + "Offering_ActivationDate,"
					+ groupPrefix + "Offering_TrialExpiryDate," + groupPrefix + "Offering_CancelationDate," + groupPrefix + "Offering_Seats,"
					+ groupPrefix + "Offering_SeatType";
		} else if (columnName.equals("TaxLine")) {
			columns = groupPrefix + "TaxLine_Id," + groupPrefix + "TaxLine_LineNum," + groupPrefix + "TaxLine_Description," +
			    groupPrefix + "TaxLine_Amount," + groupPrefix + "TaxLine_DetailType," + groupPrefix + "TaxLine_CustomField_DefinitionId," +
			    groupPrefix + "TaxLine_CustomField_Name," + groupPrefix + "TaxLine_TaxLineDetail_TaxRateRef," +
			    groupPrefix + "TaxLine_TaxLineDetail_PercentBased," + groupPrefix + "TaxLine_TaxLineDetail_TaxPercent," +
			    groupPrefix + "TaxLine_TaxLineDetail_TaxInclusiveAmount," + groupPrefix + "TaxLine_TaxLineDetail_OverrideDeltaAmount," +
			    groupPrefix + "TaxLine_TaxLineDetail_NetAmountTaxable";
		} else if (columnName.equals("WebSite")) {
			columns = groupPrefix + "WebSite_Id," + groupPrefix + "WebSite_URI," + groupPrefix + "WebSite_DateLastVerified,"
					+ groupPrefix + "WebSite_Default," + groupPrefix + "WebSite_Tag";
		}
		return columns;
	}
	
	/**
	 * Copies name, value, ref fields, mode and aggregate, and copies children recursively, so
	 * later merges into the copy leave the original's children untouched.
	 */
	private ResultNode copyNode(ResultNode original) {
	  ResultNode result = new ResultNode(original.name, original.value, original.refName, original.refType);
	  result.mode = original.mode;
	  result.aggregate = original.aggregate;
	  for (int i = 0; i < original.children.size(); i++) {
	    result.children.add(copyNode(original.children.elementAt(i)));
	  }
	  return result;
	}
	
	/**
	 * For each source node, looks for a same-named target node: a non-aggregate node with children
	 * or attributes is merged recursively, an aggregate node with children follows the strategy (0
	 * replicates a template, 1 matches lines by first-child Id), and a leaf overwrites value and
	 * mode. Source nodes with no match are appended by reference, not copied.
	 */
	private void mergeNodes(Vector<ResultNode> appendTo, Vector<ResultNode> appendFrom, int strategy) throws ReportException2 {
	  for (int vecChildrenAppendIdx = 0; vecChildrenAppendIdx < appendFrom.size(); vecChildrenAppendIdx++) {
	    boolean found = false;
	    for (int vecChildrenIdx = 0; vecChildrenIdx < appendTo.size(); vecChildrenIdx++) {
	      ResultNode newElem = appendFrom.elementAt(vecChildrenAppendIdx);
	      ResultNode oldElem = appendTo.elementAt(vecChildrenIdx);
	      if (newElem.name.equals(oldElem.name)) {
	        found = true;
	        // Reads newElem.mode with equals, so merged nodes need a non-null mode.
	        if ((newElem.children.size() > 0 || newElem.attributes.size() > 0) && !newElem.aggregate) {
	          mergeNodes(oldElem.children, newElem.children, strategy);
	          mergeNodes(oldElem.attributes, newElem.attributes, strategy);
	          // A "reference" node takes the new value and mode; a node with an empty mode takes
	          // the new value only when that value is non-empty, so existing values are not
	          // blanked.
	          if (newElem.mode.equals("reference")) {
	            oldElem.value = newElem.value;
	            oldElem.mode = newElem.mode;
	            break;
	          } else if (StringUtils.isNullOrEmpty(newElem.mode) && !StringUtils.isNullOrEmpty(newElem.value)) {
	            oldElem.value = newElem.value;
	          }
	          break;
	        } else if (newElem.children.size() > 0 && newElem.aggregate) {
	          if (strategy == 0) {
	            // simple column aggregate
	            while (vecChildrenAppendIdx < appendFrom.size() && newElem.name.equals(oldElem.name)) {
	              // Each consecutive same-named source node gets a fresh copy of the matched
	              // target, used as a template, and the copy is inserted before the template; one
	              // target Line merged with two source Lines gives Line(copy1), Line(copy2),
	              // Line(template).
	              ResultNode elem = copyNode(oldElem);
	              mergeNodes(elem.children, newElem.children, strategy);
	              appendTo.add(vecChildrenIdx++, elem);
	              vecChildrenAppendIdx++;
	              if (vecChildrenAppendIdx < appendFrom.size()) {
	                newElem = appendFrom.elementAt(vecChildrenAppendIdx);
	              } else {
	                break;
	              }
	            }
	            // Steps back so that the outer loop's increment lands on the first source node the
	            // while loop did not consume.
	            vecChildrenAppendIdx--;
	            continue;
	          } else if (strategy == 1) {
	            // line item aggregate
	            ResultNode newId = newElem.children.get(0);
              boolean added = false;
              while (newElem.name.equals(oldElem.name)) {
                ResultNode oldId = oldElem.children.get(0);
                // In insert mode every comparison counts as a mismatch, so the scan moves past all
                // same-named targets and either inserts before the next differently named node or
                // throws when the vector ends.
                boolean createMode = StringUtils.toBoolean(config.getProperty("IsInsert"), false);
                if (createMode || !newId.name.equals(oldId.name) || !newId.value.equals(oldId.value)) {
                  if (vecChildrenIdx + 1 < appendTo.size()) {
                    vecChildrenIdx++;
                    oldElem = appendTo.elementAt(vecChildrenIdx);
                  } else {
                    // Reached when the scan hits the end of the target vector while every node so
                    // far has been same-named but not matching.
                    throw new ReportException2("500", "Unable to match Id " + newId.value + " with an existing Id in QuickBooks!");
                  }
                }
                else {
	                mergeNodes(oldElem.children, newElem.children, strategy);
	                // Ends the inner scan once the line has been merged into its matching target.
	                vecChildrenIdx = appendTo.size();
	                added = true;
	                break;
	              }
	            }
	            if (!added) {
                // Reached when the scan stopped at a differently named node; the new line is
                // inserted at that position.
                appendTo.insertElementAt(newElem, vecChildrenIdx++);
              }
	          }
	        } else {
	          oldElem.value = newElem.value;
	          oldElem.mode = newElem.mode;
	          break;
	        }
	      }
	    }
	    // No same-named target exists, so the source node is appended unchanged and keeps its
	    // place in the source order.
	    if (!found) {
	      appendTo.add(appendFrom.elementAt(vecChildrenAppendIdx));
	    }
	  }
	}

	/**
	 * Works depth-first and cuts each name at its first "#", for example "Line#3" to "Line", so
	 * property nodes kept apart by suffix while being built can match plain names during the
	 * merge.
	 */
	private void stripIdSuffixes(Vector<ResultNode> vecElement) {
    for (int idx = 0; idx < vecElement.size(); idx++) {
      ResultNode elem = vecElement.elementAt(idx);
      stripIdSuffixes(elem.children);
      if (elem.name.indexOf("#") > 0) {
        String strName = elem.name;
        elem.name = strName.substring(0, strName.indexOf("#"));
      }
    }
  }

  /**
   * Walks pathParts one level at a time, reusing the last same-named node at each level (the
   * search does not stop at the first match) or creating one whose mode is type and whose
   * aggregate flag comes from isCompositeName; only the final node receives value.
   */
  private void addPath(Vector<ResultNode> vecElements, String[] pathParts, String value, String type) {
    ResultNode element = new ResultNode();
    for (int walkLength = 0; walkLength < pathParts.length; walkLength++) {
      element = new ResultNode();
      for (int j = 0; j < vecElements.size(); j++) {
        ResultNode oldNode = vecElements.elementAt(j);
        if (pathParts[walkLength].equals(oldNode.name)) {
          element = oldNode;
        }
      }
      if (StringUtils.isNullOrEmpty(element.name)) {
        element = new ResultNode();
        element.name = pathParts[walkLength];
        element.aggregate = isCompositeName(pathParts[walkLength]);
        element.mode = type;
        vecElements.add(element);
      }
      // In "attr" mode the last part goes into the attributes of the next-to-last node:
      // ({"CustomerRef","name"}, "x", "attr") creates CustomerRef and gives it an attribute "name"
      // with value "x".
      if (type.equals("attr") && walkLength == pathParts.length - 2) {
        vecElements = element.attributes;
      } else {
        vecElements = element.children;
      }
    }
    element.value = value;
  }

  /**
   * Builds the request body in four steps: a skeleton from the included columns, defaults merged
   * into it, request properties applied as aggregates, line matches or plain paths, and a final
   * strategy-1 merge before serialization.
   */
  protected String buildRequestXml(QboXmlResponseParser existing, Vector<ResultNode> original, boolean isInsert) throws ReportException2 {
    StringBuilder result = new StringBuilder();

    String filteredCols = "";
    String[] colsToInclude = StringUtils.split(context.getValue("includecolumns"), ",");
    for (int i = 0; i < colsToInclude.length; i++) {
      // For example "BillTo_EmailAggregate" becomes "BillTo_Email", which splits into prefix
      // "BillTo_" and name "Email" and is replaced by the expanded Email column list.
      if (colsToInclude[i].endsWith("Aggregate")) {
        String colName = colsToInclude[i].substring(0, colsToInclude[i].indexOf("Aggregate"));
        String groupPrefix = "";
        if (colName.indexOf("_") > 0) {
          groupPrefix = colName.substring(0, colName.lastIndexOf("_") + 1);
          colName = colName.substring(colName.lastIndexOf("_") + 1, colName.length());
        }
        colsToInclude[i] = expandColumns(config.getProperty("entityname"), colName, groupPrefix);
      }
      filteredCols += colsToInclude[i] + ",";
    }
    // Removes the trailing comma left by the loop above.
    if (StringUtils.endsWith(filteredCols, ",", true)) {
      filteredCols = filteredCols.substring(0, filteredCols.length() - 1);
    }

    String[] cols = StringUtils.split(filteredCols, ",");
    Vector<ResultNode> vecResult = new Vector<ResultNode>();
    for (int i = 0; i < cols.length; i++) {
      // A bracketed column such as "[Name]" is used without its brackets.
      if (StringUtils.startsWith(cols[i], "[", true) && StringUtils.endsWith(cols[i], "]", true)) {
        cols[i] = cols[i].substring(1, cols[i].length() - 1);
      }
      // Each column becomes a path of empty nodes split on "_"; this skeleton fixes the element
      // order of the output, and serializeNodes later drops branches left without content.
      addPath(vecResult, StringUtils.split(cols[i], "_"), "", "");
    }

    // pre-load the result nodes with the existing elements, or with the given ones on insert
    Vector<ResultNode> vecDefaultElements = isInsert ? original : existing.getElements();
    // Strategy 0 replicates each aggregate skeleton node once for every same-named default node.
    mergeNodes(vecResult, vecDefaultElements, 0);

    // add properties from the request
    Vector<ResultNode> vecProperties = new Vector<ResultNode>();
    // Keyed by idxLineItem (boxed to Integer); each value collects the paths for one line number
    // and is used only in normal-update mode.
    Hashtable lnItemList = new Hashtable();
    for (int i = 0; i < context.getCount("property"); i++) {
      String elementName = context.getValue("property", i);
      String elementValue = context.getValue("propertyvalue", i);
      String elementType = StringUtils.defaultIfEmpty(context.getValue("propertytype", i), "string");

      // An aggregate value is a fragment of <Row> elements. For "A_BAggregate" with
      // "<Row><C>1</C></Row>", the name becomes "A_B", the last part "B" renames the rows, earlier
      // parts wrap them, and the result is "<Root><A><B><C>1</C></B></A></Root>".
      if (elementType.toUpperCase().equals("AGGREGATE")) {
    	String rootGroupPath = elementName;
        if (elementName.indexOf("Aggregate") > 0) {
          elementName = elementName.substring(0, elementName.indexOf("Aggregate"));
          
          String[] nodeNames = StringUtils.tokenize(elementName, true, '_');
          for (int j = nodeNames.length - 1; j > -1; j--) {
        	if (j == nodeNames.length - 1) {
          	  rootGroupPath = nodeNames[j];
        	} else {
        	  elementValue = "<" + nodeNames[j] + ">" + elementValue + "</" + nodeNames[j] + ">";
        	}
          }
        }
        // When the name has no "Aggregate" suffix, the whole name is used as the row element name
        // and no wrapping is done.
        elementValue = elementValue.replace("<Row>", "<" + rootGroupPath + ">").replace("</Row>", "</" + rootGroupPath + ">");
        elementValue = "<Root>" + elementValue + "</Root>";

        // If several top-level nodes share the name, the earlier ones are removed and the last is
        // kept; it is then emptied so that applyAggregate fills it.
        int idx = -1;
        for (int j = 0; j < vecResult.size(); j++) {
          ResultNode existingElement = vecResult.elementAt(j);
          if (existingElement.name.equals(elementName)) {
            if (idx > -1) {
              vecResult.removeElementAt(idx);
              j--;
            }
            idx = j;
          }
        }
        if (idx > -1) {
        	ResultNode preExisting = vecResult.elementAt(idx);
        	preExisting.children.clear();
        	preExisting.value = "";
        }

        QboXmlResponseParser doc = new QboXmlResponseParser(config);
        doc.parse("", "Root", elementValue);
        Vector vecTemp = doc.getElements();
        applyAggregate(vecResult, vecTemp, elementName);
        	
      }
      // Handles a "#n" suffix: for "Line_Amount#2", each composite part (here "Line") becomes
      // "Line#2" and a placeholder aggregate node is added. On a plain update the suffix stays,
      // giving "Line#2_Amount"; on insert or normal update the name becomes "Line_Amount" and 2 is
      // stored in idxLineItem.
      if (elementName.indexOf("#") > 0) {
        String xpath = elementName.substring(0, elementName.indexOf("#"));
        String[] parts = StringUtils.split(xpath, "_");
        String elemPart = "";
        for (int j = 0; j < parts.length; j++) {
          if (j > 0) elemPart += "_";
          elemPart += parts[j];
          if (isCompositeName(parts[j])) {
            boolean isnormalUpdate = StringUtils.toBoolean(context.getValue("isnormalupdate"), false);
      	    if (!isInsert && !isnormalUpdate) {
      	      elemPart += elementName.substring(elementName.indexOf("#"));
      	    } else {
      	      idxLineItem = StringUtils.toInt(elementName.substring(elementName.indexOf("#") + 1), 0);
      	    }
            addPath(vecProperties, elemPart.split("_"), "", "aggregate");
          }
        }
        elementName = elemPart;
      }
      // Non-aggregate properties are sent one of three ways: on insert, Line paths go straight
      // into the tree through applyAggregate, using idxLineItem to choose the line; on a normal
      // update, Line paths are grouped by line number; everything else goes to vecProperties.
      if (!elementType.toUpperCase().equals("AGGREGATE")) {
      	if (isInsert && StringUtils.startsWith(elementName, "Line", true)) {
	        Vector vecTemp = new Vector();
	        addPath(vecTemp, elementName.split("_"), elementValue, elementType);
	        applyAggregate(vecResult, vecTemp, elementName);
	      } else if (StringUtils.toBoolean(context.getValue("isnormalupdate"), false) && StringUtils.startsWith(elementName, "Line", true)) {
	    	Vector<ResultNode> lnLst = lnItemList.containsKey(idxLineItem) ? (Vector<ResultNode>) lnItemList.get(idxLineItem) : new Vector<ResultNode>();
	        addPath(lnLst, elementName.split("_"), elementValue, elementType);
	        lnItemList.put(idxLineItem, lnLst);
		  } else {
	        addPath(vecProperties, elementName.split("_"), elementValue, elementType);
	      }
      }
    }

    // Each grouped line set must match an existing Line by its Id, or applyLineIdMatch throws.
    Enumeration keys = lnItemList.keys();
    while (keys.hasMoreElements()) {
    	Vector newLines = (Vector)lnItemList.get((Integer)keys.nextElement());
    	applyLineIdMatch(vecResult, newLines);
    }
    
    // Suffixes are cut only now, after the separate rows have been built as separate nodes, so
    // strategy 1 can match them against existing lines by Id.
    stripIdSuffixes(vecProperties);
    mergeNodes(vecResult, vecProperties, 1);
    result.append(serializeNodes(vecResult, "    "));

    return result.toString();
  }

  /**
   * Returns the fragment without the first top-level node whose element at the given path has the given value.
   */
  protected String removeMatchingNode(QboXmlResponseParser data, String value, String xpath) throws ReportException2 {
    // The xpath is split on "_" and its first part must equal a top-level node name; only the
    // first matching node is removed from the vector returned by getElements.
    StringBuilder result = new StringBuilder();
    Vector result1 = data.getElements();
    String[] xp = StringUtils.tokenize(xpath, true, "_");
    for (int j = 0; j < result1.size(); j++) {
      if (matchesPath((ResultNode)result1.get(j), xp, 0, value)) {
        result1.remove(j);
        break;
      }
    }
    result.append(serializeNodes(result1, "    "));
    return result.toString();
  }
  
  /**
   * Names must match at every level of the path, but the value is compared only at the last part,
   * and a match in any child branch is enough; with path [Line, Id] and value "7", a Line node
   * with a child Id valued "7" matches. value must be non-null.
   */
  private boolean matchesPath(ResultNode node, String[] xpath, int index, String value) {
    boolean result = false;
    if (xpath[index].equals(node.name)) {
      if (index == xpath.length - 1) {
        result = value.equals(node.value);
      } else {
        for (int i = 0; i < node.children.size() && !result; i++) {
          result = matchesPath(node.children.get(i), xpath, index + 1, value);
        }
      }
    }
    return result;
  }

  /**
   * Builds query XML in the same way as buildRequestXml, but with no default elements, and it
   * merges the properties with strategy 0.
   */
  protected String buildQueryXml() throws ReportException2 {
	    StringBuilder result = new StringBuilder();
	    String filteredCols = "";
	    String[] colsToInclude = StringUtils.split(context.getValue("includecolumns"), ",");
	    for (int i = 0; i < colsToInclude.length; i++) {
	      if (colsToInclude[i].endsWith("Aggregate")) {
	        String colName = colsToInclude[i].substring(0, colsToInclude[i].indexOf("Aggregate"));
	        String groupPrefix = "";
	        if (colName.indexOf("_") > 0) {
	          groupPrefix = colName.substring(0, colName.lastIndexOf("_") + 1);
	          colName = colName.substring(colName.lastIndexOf("_") + 1, colName.length());
	        }
	        colsToInclude[i] = expandColumns(context.getValue("entityname"), colName, groupPrefix);
	      }
	      filteredCols += colsToInclude[i] + ",";
	    }

	    String[] cols = StringUtils.split(filteredCols, ",");
	    Vector vecResult = new Vector();
	    for (int i = 0; i < cols.length; i++) {
	      String mode = "";
	      // A dotted column marks an attribute path: "CustomerRef.name" becomes "CustomerRef_name"
	      // and is added in "attr" mode.
	      if (cols[i].contains(".")) {
	        mode = "attr";
	        cols[i] = cols[i].replace(".", "_");
	      }
	      addPath(vecResult, StringUtils.split(cols[i], "_"), "", mode);
	    }

	    // add properties from the request
	    Vector<ResultNode> vecProperties = new Vector<ResultNode>();
	    for (int i = 0; i < context.getCount("property"); i++) {
	      String elementName = context.getValue("property", i);
	      String elementValue = context.getValue("propertyvalue", i);
	      String elementType = StringUtils.defaultIfEmpty(context.getValue("propertytype", i), "string");
	      // Properties named autoinvoice (ignoring case) are left out of the query.
	      if (!StringUtils.equalsIgnoreCase(elementName, "autoinvoice")) {

	        if (elementType.toUpperCase().equals("GUID")) {
	          // "abc|def" is cut to "abc"; a value that starts or ends with "|" is kept whole.
	          if (elementValue.indexOf("|") > 0 && !elementValue.endsWith("|")) {
	            elementValue = elementValue.substring(0, elementValue.indexOf("|"));
	          }
	        } else if (elementType.toUpperCase().equals("AGGREGATE")) {
	          if (elementName.indexOf("Aggregate") > 0) {
	        	elementName = elementName.substring(0, elementName.indexOf("Aggregate"));
	          }
	          String rootGroupPath = elementName;

	          String[] nodeNames = StringUtils.tokenize(elementName, true, '_');
	          for (int j = nodeNames.length - 1; j > -1; j--) {
	        	if (j == nodeNames.length - 1) {
	          	  rootGroupPath = nodeNames[j];
	        	} else {
	        	  elementValue = "<" + nodeNames[j] + ">" + elementValue + "</" + nodeNames[j] + ">";
	        	}
	          }
	          elementValue = elementValue.replace("<Row>", "<" + rootGroupPath + ">").replace("</Row>", "</" + rootGroupPath + ">");
	          elementValue = "<Root>" + elementValue + "</Root>";

	          QboXmlResponseParser doc = new QboXmlResponseParser(config);
	          doc.parse("", "Root", elementValue);
	          Vector vecTemp = doc.getElements();
	          // An aggregate is applied only when the parsed fragment yields elements.
	          if (vecTemp.size() > 0) {
	            applyAggregate(vecResult, vecTemp, elementName);
	          }
	        }
	        if (elementName.indexOf("#") > 0) {
	          String xpath = elementName.substring(0, elementName.indexOf("#"));
	          String[] parts = StringUtils.split(xpath, "_");
	          String elemPart = "";
	          for (int j = 0; j < parts.length; j++) {
	            if (j > 0) elemPart += "_";
	            elemPart += parts[j];
	            if (isCompositeName(parts[j])) {
	              // Unlike buildRequestXml, the "#n" suffix is always kept here until
	              // stripIdSuffixes runs.
	              elemPart += elementName.substring(elementName.indexOf("#"));
	              addPath(vecProperties, elemPart.split("_"), "", "aggregate");
	            }
	          }
	          elementName = elemPart;
	        }
	        if (!elementType.toUpperCase().equals("AGGREGATE")) {
	          addPath(vecProperties, elementName.split("_"), elementValue, elementType);
	        }
	      }
	    }

	    stripIdSuffixes(vecProperties);
	    mergeNodes(vecResult, vecProperties, 0);
	    result.append(serializeNodes(vecResult, "    "));

	    return result.toString();
	  }

  /**
   * Renders each named node as indented XML with escaped attributes: a non-empty value is written
   * as text and its children are ignored; otherwise the children are rendered two spaces deeper. A
   * Line with child Amount "5" at indent four gives "    <Line>\r\n      <Amount>5</Amount>\r\n
   * </Line>\r\n". Nodes without a name contribute only their content, with no tags.
   */
  private String serializeNodes(Vector<ResultNode> vecElement, String indent) throws ReportException2 {
    StringBuilder result = new StringBuilder();
    for (int elemIdx = 0; elemIdx < vecElement.size(); elemIdx++) {
      StringBuilder elemPart = new StringBuilder();
      ResultNode elem = vecElement.elementAt(elemIdx);
	      if (!StringUtils.isNullOrEmpty(elem.name)) {
	        elemPart.append(indent + "<" + elem.name);
	        for (int attIdx = 0; attIdx < elem.attributes.size(); attIdx++) {
	          ResultNode att = elem.attributes.elementAt(attIdx);
	          elemPart.append(" " + att.name + "=\"" + StringUtils.escapeXml(att.value) + "\"");
	        }
	        elemPart.append(">");
	      }
      if (!StringUtils.isNullOrEmpty(elem.value)) {
        elemPart.append(StringUtils.escapeXml(elem.value));
      } else if (StringUtils.isNullOrEmpty(elem.value) && StringUtils.equalsIgnoreCase(elem.name, "ParentRef") && StringUtils.toBoolean(context.getValue("isParentRef"), false)) {
        elemPart.append(StringUtils.escapeXml(elem.value));
      } else {
        String xml = serializeNodes(elem.children, indent + "  ");
        if (!StringUtils.isNullOrEmpty(xml)) {
        	elemPart.append("\r\n" + xml + indent);
        } else {
        	// no content: drop the element entirely
        	elemPart = new StringBuilder();
        }
      }
      // The closing tag is skipped when the element was dropped above for having no content.
      if (!StringUtils.isNullOrEmpty(elem.name) && elemPart.length() > 0) {
    	elemPart.append("</" + elem.name + ">\r\n");
      }
      result.append(elemPart);
    }
    return result.toString();
  }

	/**
	 * Splits elemName at its first "_" into a parent name and the remaining path, for example
	 * "Line_Detail" into "Line" and "Detail"; at the last part it swaps the matching node for the
	 * template nodes, otherwise it descends into the chosen node and the template's same-named
	 * children.
	 */
	private void applyAggregate(Vector<ResultNode> vecElements, Vector<ResultNode> vecTemplate, String elemName) throws ReportException2 {
	  boolean inserted = false;
	  Vector vecChildren = null;
	  Vector vecChildrenTemplate = null;
	  String remaining = elemName;
	  String parent;

	  if (remaining.indexOf("_") > 0) {
	    parent = remaining.substring(0, remaining.indexOf("_"));
	    remaining = remaining.substring(remaining.indexOf("_") + 1, remaining.length());
	  }
	  else {
	    parent = remaining;
	    remaining = "";
	  }
	  
	  for (int i = 0; i < vecElements.size(); i++) {
		// On the first node named parent, a pending line number n moves the index n-1 places ahead
		// (only when the row has no lineid values), so "#3" targets the third of consecutive
		// siblings; idxLineItem is then set to -1 so later calls do not skip.
		if (idxLineItem > 0 &&
		    parent.equals(vecElements.elementAt(i).name)
		   ) {
		  if (context.getCount("lineid") <= 0) {
		    i += idxLineItem - 1;
		  }
		  idxLineItem = -1;
		}
	    ResultNode element = vecElements.elementAt(i);
	    if (parent.equals(element.name)) {
	    	if (remaining.equals("")) {
    			// TaxLine blocks are swapped as a whole; other nodes are replaced in place by
    			// every template node, in order, so one Line replaced by a two-Line template
    			// becomes two Lines at the same position.
    			if (parent.equals("TaxLine")) {
	    			replaceTaxLines(vecElements, vecTemplate, i);
	    		} else {
			        vecElements.removeElementAt(i);
					for (int idx = 0; idx < vecTemplate.size(); idx++) {
						vecElements.add(i++, vecTemplate.elementAt(idx));
					}
	    		}
	    	} else {
			      // When lineid values are given, only a node whose Id claims an unused lineid is
			      // descended into; other same-named nodes are skipped.
			      if (context.getCount("lineid") > 0 && !blnLnItemID) {
			    	if (claimLineId(element.children, remaining)) {
			    	  vecChildren = element.children;
			          blnLnItemID = true;
			        } else {
			          continue;
			    	}
			      } else {
			        vecChildren = element.children;
			        blnLnItemID = true;
			      }
	    	}
	        inserted = true;
	        break;
	    }
	  }
	  // Finds the template's node named parent, so that the descent pairs the tree's and the
	  // template's children at the same depth.
	  if (!remaining.equals("") && inserted) {
		inserted = false;
        for (int i = 0; i < vecTemplate.size(); i++) {
          ResultNode element = vecTemplate.elementAt(i);
          if (parent.equals(element.name)) {
            vecChildrenTemplate = element.children;
          }
        }
	  }
	  if (vecChildren != null && vecChildrenTemplate != null) {
	    inserted = true;
	    applyAggregate(vecChildren, vecChildrenTemplate, remaining);
        blnLnItemID = false;
	  }
	  // Throws when no node was chosen or paired while a descent is marked active.
	  if (!inserted && blnLnItemID) {
        throw new ValidationException("Unable to recognize Aggregate column. Please verify that the scheme fits the QuickBooks Online model.");
      }
	}
	
	/**
	 * Replaces a complete taxlines block with a new one
	 */
	private void replaceTaxLines(Vector<ResultNode> vecElements, Vector<ResultNode> newTaxLines, int idx) {
		// The block is replaced only when the new set has at least one TaxLine; every TaxLine from
		// idx to the end is removed, and the new TaxLines are appended at the end of the vector
		// rather than at idx.
		boolean blnTaxLineFound = false;
		for (int i = 0; i < newTaxLines.size(); i++) {
			ResultNode element = newTaxLines.elementAt(i);
			if (StringUtils.equalsIgnoreCase(element.name, "TaxLine")) {
				blnTaxLineFound = true;
				break;
			}
		}
		if (blnTaxLineFound) {
			int i = idx;
			while (i < vecElements.size()) {
				ResultNode element = vecElements.elementAt(i);
				if (StringUtils.equalsIgnoreCase(element.name, "Taxline")) {
					vecElements.removeElementAt(i);
				} else {
					i++;
				}
			}
			for (i = 0; i < newTaxLines.size(); i++) {
				ResultNode element = newTaxLines.elementAt(i);
				if (StringUtils.equalsIgnoreCase(element.name, "TaxLine")) {
			    	vecElements.add(newTaxLines.elementAt(i));
				}
			}
		}
	}

	/**
	 * Takes the Id from the first template node's children; if none is found it returns without
	 * applying anything. Otherwise the top-level Line with the same Id gets the template's values
	 * through copyValues, and if no Line matches it throws.
	 */
	private void applyLineIdMatch(Vector<ResultNode> vecResult, Vector<ResultNode> vecLnTemplates) throws ReportException2 {
	  Vector<ResultNode> vecTemplates = vecLnTemplates.get(0).children;
	  String lineID = findIdValue(vecTemplates);
	  if (StringUtils.isNullOrEmpty(lineID)) {
	    return;
	  }
	  boolean matchLine = false;
	  for (int i = 0; i < vecResult.size(); i++) {
	    if (StringUtils.areEqual(vecResult.get(i).name, "Line")) {
	      Vector<ResultNode> child = vecResult.get(i).children;
	        
          if (StringUtils.areEqual(lineID, findIdValue(child))) {
        	matchLine = true;
        	copyValues(child, vecTemplates);
        	vecResult.get(i).children = child;
        	break;
          }  
		}
	  }
	  if (!matchLine || StringUtils.isNullOrEmpty(lineID)) {
	    throw new ValidationException("Unable to recognize Line Item. Kindly verify the LineId.");
	  }
	}

	/**
	 * Searches depth-first in node order and returns the value of the first node named Id or
	 * TxnId, or null when there is none.
	 */
	private String findIdValue(Vector<ResultNode> vecTemplates) {
	  String lineId = null;
	    for (int i = 0; i < vecTemplates.size(); i++) {
	      if (vecTemplates.get(i).name.equals("Id") || vecTemplates.get(i).name.equals("TxnId")) {
	        lineId = vecTemplates.get(i).value;
	        break;
	      } else if (vecTemplates.get(i).children.size() > 0) {
	        lineId = findIdValue(vecTemplates.get(i).children);
	        if (lineId != null) {
	          return lineId;          
	        }
	      }
	    }
	  return lineId;
	}

	/**
	 * Compares every result node with every template node: pairs that both have children are
	 * compared recursively, and same-named leaves take the template value, except Id and TxnId, so
	 * a result Amount of 10 with a template Amount of 25 becomes 25 while the Id stays unchanged.
	 */
	private void copyValues(Vector<ResultNode> vecResultChild, Vector<ResultNode> vecTemplates) throws ReportException2 {
	    for (ResultNode resultNode : vecResultChild) {
	      for (ResultNode templatNode : vecTemplates) {
	        if (resultNode.children.size() > 0 && templatNode.children.size() > 0) {
	          copyValues(resultNode.children, templatNode.children);
	        }
	        else if (StringUtils.areEqual(resultNode.name, templatNode.name) && !StringUtils.contains(new String[]{"Id", "TxnId"}, resultNode.name, false)) {
	        	resultNode.value = templatNode.value;
	        }
		  }
		}
	}
	
	private boolean claimLineId(Vector<ResultNode> children, String remaining) throws ReportException2 {
	  boolean matchLine = false;
	    for (ResultNode resultNode : children) {
	      if (StringUtils.equalsIgnoreCase(resultNode.name, "id")) {
	        for (int i = 0; i < context.getCount("lineid"); i++) {
	          if (!idLst.contains(context.getValue("id") + ":" + resultNode.value + ":" + remaining) &&
	        	  StringUtils.equalsIgnoreCase(resultNode.value, context.getValue("lineid", i))) {
	        	idLst.add(context.getValue("id") + ":" + resultNode.value + ":" + remaining);
		        matchLine = true;
	        	break;
	          }  
		    }
	        break;
		  }
	    }
	  return matchLine;
	}

	/**
	 * Uses "application/xml" as the default content type.
	 */
	protected String sendRequest(ResponseCollector dataStream, String serviceName, String HTTPMethod, Hashtable httpHeaders, String method, String urlEndpoint, boolean includeAuth) throws ReportException2 {
		return sendRequest(dataStream, serviceName, HTTPMethod, httpHeaders, method, urlEndpoint, includeAuth, "application/xml");
	}

	protected String sendRequest(ResponseCollector dataStream, String serviceName, String HTTPMethod, Hashtable httpHeaders, String method, String urlEndpoint, boolean includeAuth, String contentType) throws ReportException2 {
		// A content length of -1 is passed when the caller gives none.
		return sendRequest(dataStream, serviceName, HTTPMethod, httpHeaders, method, urlEndpoint, includeAuth, contentType, -1);
	}

	protected String sendRequest(ResponseCollector dataStream, String serviceName, String HTTPMethod, Hashtable httpHeaders, String method, String urlEndpoint, boolean includeAuth, String contentType, int contentLength) throws ReportException2 {
		// The content length is set on the collector's transport before the executor sends the
		// request.
		dataStream.transport.setContentLength(contentLength);
		return executor.executeRequest(dataStream, serviceName, HTTPMethod, httpHeaders, method, urlEndpoint, includeAuth, contentType);
	}

	/**
	 * buildUrl later renders these pairs as the URL's query string.
	 */
	protected void addHeader(String name, String value) {
		headers.add(new NameValuePair(name, value));
	}

	/**
	 * Chooses the base in this order: the row's CustomBaseURL, the sandbox host when usesandbox is
	 * true, then the production host. It then appends "/v3/company/", the URL-encoded realmid, the
	 * operation as given, and any query string from the headers list.
	 */
	protected String buildUrl(String operation) throws ReportException2 {
		StringBuilder sbURL = new StringBuilder();
		if (!StringUtils.isNullOrEmpty(context.getValue("CustomBaseURL"))) {
			sbURL.append(context.getValue("CustomBaseURL"));
		} else if (StringUtils.toBoolean(context.getValue("usesandbox"), false)) {
			sbURL.append("https://sandbox-quickbooks.api.intuit.com");
		} else {
			sbURL.append("https://quickbooks.api.intuit.com");
		}
		sbURL.append("/v3/company/").append(StringUtils.encodeUrl(context.getValue("realmid")));
		if (!StringUtils.isNullOrEmpty(operation)) {
			sbURL.append(operation);
		}
		if (headers.size() > 0) {
			sbURL.append(AttributeFormatter.buildQueryString(headers));
		}
        return sbURL.toString();
	}

	/**
	 * Listener that receives stream callbacks from its own XmlStreamReader; only onData does work,
	 * buffering type-1 chunks, and every other callback does nothing.
	 */
	public static class ResponseCollector implements ConfigSource {
		private ResponseBuffer buffer = new ResponseBuffer();

		public HttpTransport transport;
		public XmlStreamReader connection;
		private ConfigSource listener;
		
		private ReportException2 error;
		
		public ResponseCollector(RequestContext config, ResultRow row) throws ReportException2 {
			this(config, row, null);
		}

		public ResponseCollector(RequestContext config, ResultRow row, ConfigSource listener) throws ReportException2 {
			// The reader is registered with this collector, so the data it reads arrives in onData
			// and fills the buffer.
			this.transport = new HttpTransport(row, AttributeFormatter.getTransportSettings(config), AttributeFormatter.getTransportOptions(config));
			this.connection = new XmlStreamReader(transport);
			this.connection.setListener(this);
			this.listener = listener;
		}
		
		public void setListener(ConfigSource listener) {
			this.listener = listener;
		}

		/**
		 * Closes the reader, rethrows any error captured while buffering, and rewinds the buffer
		 * to position 0 so getText and getBytes read from the start.
		 */
		public void finish() throws ReportException2 {
			this.connection.close();
			if (error != null) {
				throw error;
			}
			buffer.setPosition(0);
		}

		public String getText() throws ValidationException {
			return buffer.getString();
		}

		public byte[] getBytes() {
			return buffer.toByteArray();
		}

		@Override
		public void onElement(int depth, String name) {}
		@Override
		public void onColumnStatus(String column, int status, String statusDescription) {}
		@Override
		public void onStatus(int status, String statusDescription) {}
		@Override
		public void onLine(int linenumber) {}
		@Override
		public void onRawLine(int lineNumber, String lineRaw) {}
		@Override
		public void onValue(String column, String value) {}
		@Override
		public void onCell(int row, String column, String value) {}
		@Override
		public void onColumnVisibility(String column, boolean[] shown) {}
		@Override
		public void onColumnDefinition(String column, String datatype, String mode, String checked, String unchecked, boolean options) {}
		@Override
		public void onFile(byte[] raw, String file, String date, String csn, boolean[] restricted) {}
		@Override
		public void onError(String error) {}
		@Override
		public void onIndex(int idx) {}
		@Override
		public void onColumnResult(String column, int status, String statusDescription) {}

		@Override
		public void onData(int type, long depth, int linenumber, byte[] bytes) {
			// The optional listener receives every chunk before type filtering.
			if (listener != null) {
				listener.onData(type, depth, linenumber, bytes);
			}
			// type 1 carries response content
			if (type == 1 && error == null) {
				try {
					// When the buffer plus the incoming chunk would exceed the transport's maximum
					// response size (-1 means no limit), a chunk-sized span at offset 0 is
					// discarded before writing.
					if (buffer.size() + bytes.length > transport.getMaxResponseSize() && transport.getMaxResponseSize() != -1) {
						buffer.discard(0, bytes.length);
					}
					buffer.write(bytes);
				} catch (ReportException2 e) {
					// The error is stored so that later chunks are ignored and finish rethrows it.
					error = e;
				}
			}
		}
		
		/**
		 * Starts a new buffer and a new reader on the same transport, so earlier buffered data is
		 * dropped.
		 */
		public void restart() throws ReportException2 {
			this.buffer = new ResponseBuffer();
			this.connection = new XmlStreamReader(this.transport);
			this.connection.setListener(this);
		}

	}

}
