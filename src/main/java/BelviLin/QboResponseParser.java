/*
 * Streams an XML query response into flat output records. The reader's callbacks track the element
 * path, collect each row's fields as result nodes, and write them as named parameters on the
 * request context before flushing. Nested composite elements are gathered into a node tree and
 * written as one XML-text Aggregate field. With a collection id tag, each line item under a row
 * becomes its own record that repeats the row's fields. Errors raised in callbacks are stored and
 * rethrown by finishPage, which both executeQuery and start call last.
 */
package BelviLin;

import java.util.HashMap;
import java.util.Vector;

public class QboResponseParser extends XmlRequestBuilder implements XmlResponseListener
{
	/**
	 * The reader whose callbacks drive this object once setPaths registers it as listener.
	 */
	ExecutionContext xmlReader = new ExecutionContext();
	/**
	 * Fields of the current row, or fields of a top-level response item, waiting for flushRows or
	 * endElement to write them.
	 */
	private Vector<ResultNode> resultNodes = new Vector<ResultNode>();
	/**
	 * Tree built for the open composite element; its top node is always named Row.
	 */
	private Vector<ResultNode> aggregateNodes = new Vector<ResultNode>();
	/**
	 * Map installed as the output's record set, and installed again after each flush.
	 */
	private HashMap resultMap = new HashMap();
	/**
	 * One node for each collection-tag element under the row; its children hold that line's
	 * fields.
	 */
	private Vector batchItems = new Vector();
	private ResultNode currentItem = null;
	/**
	 * Character data of the element being read, reset at every start and end element.
	 */
	private String textBuffer = "";
	private String rootPath = "";
	private String rowElement = "";
	private String currentPath = "";
	private String aggregateName = "";
	private String aggregatePath = "";
	private String currentName = "";
	private String currentType = "";
	private String collectionIdTag = "";
	private String lineFilterValue = "";
	private String lineIdTag = "";
	private String collectionIdName = "LineId";
	private Exception pendingException = null;
	/**
	 * Page limit taken from the limit parameter; any value below 1 means no limit.
	 */
	private int rowLimit = -1;
	private int currentPage = 0;
	/**
	 * Start of the next page; a QueryResponse sets it to startPosition + maxResults.
	 */
	private int nextPosition = 1;
	private int startPosition = 1;
	private int depth = 0;
	/**
	 * Depth of the composite element that opened the current aggregate.
	 */
	private int rowDepth = 0;
	/**
	 * Level in aggregateNodes where the next node is added; 0 starts a new top node.
	 */
	private int aggregateLevel = 0;
	private int chunkSize = 500;
	private int totalCount = 0;
	/**
	 * Page size the response reports; a value below chunkSize marks the last page.
	 */
	private int maxResults = 0;
	private boolean rowPending = false;
	private boolean inAggregate = false;
	/**
	 * Set once output has been flushed, so finishPage skips its own flush.
	 */
	private boolean pageFlushed = false;
	private boolean hideLineTotals = false;
	private int lastMapSize = 0;
	private boolean batchOperation = false;
	private String batchErrorMessage = "";
	private String batchErrorDetail = "";
	private boolean batchHasMessage = false;
	private boolean faultHasMessage = false;
	private boolean faultHasDetail = false;
	private String faultMessage = "";
	private String faultDetail = "";
	private boolean batchHasDetail = false;
	public QboResponseParser(RequestContext requestContext) throws ReportException2
	{
		config = requestContext;
		config.getOutput().setStreaming(true);
		config.getOutput().setRecords(resultMap);
		// rowLimit starts at -1, so only a non-empty limit parameter changes it.
		if(!StringUtils.isEmpty(config.getParameter("limit")) && rowLimit == -1)
		{
			rowLimit = StringUtils.toInt(config.getParameter("limit"));
		}
		if(!StringUtils.isEmpty(config.getParameter("chunksize")))
		{
			chunkSize = StringUtils.toInt(config.getParameter("chunksize"));
		}
		if(!StringUtils.isEmpty(config.getParameter("page")))
		{
			// chunksize is read first and so feeds this sum; page=2 with chunksize 500 gives
			// nextPosition 502 and currentPage 2.
			nextPosition = StringUtils.toInt(config.getParameter("page")) + chunkSize;
			currentPage = StringUtils.toInt(config.getParameter("page"));
		}
		if(!StringUtils.isEmpty(config.getParameter("hidelinetotals")))
		{
			hideLineTotals = StringUtils.toBoolean(config.getParameter("hidelinetotals"), false);
		}
		// Replaces the LineId default with whatever the parameter lookup returns.
		collectionIdName = config.getParameter("collectionidname");
	}

	public void setPaths(String rootPath, String rowElement) throws ReportException2
	{
		this.rootPath = rootPath;
		this.rowElement = rowElement;
		// Registering the listener lets the reader's events update the parse state below.
		xmlReader.setListener(this);
		xmlReader.setNamespaceAware(false);
		xmlReader.setValidating(false);
	}

	public void executeQuery(String rootPath, String rowElement, String queryFilter) throws ReportException2
	{
		// Batch mode makes endElement write and flush each item response itself.
		batchOperation = StringUtils.toBoolean(config.getSettings().getProperty("isBatchOperation"), false);
		setPaths(rootPath, rowElement);
		setQueryFilter(queryFilter);
		if(batchOperation)
		{
			// With rowPending cleared, finishPage does not call flushRows in batch mode.
			rowPending = false;
		}
		finishPage();
	}

	public void setQueryFilter(String filter) throws ReportException2
	{
		xmlReader.setFilter(filter);
	}

	/**
	 * Performs cleanup of the parser, given that the file has now been
	 * completely read.
	 *
	 * @exception ReportException2
	 *                if an error occurs
	 */
	public void finishPage() throws ReportException2
	{
		// A row that ended the document, and so was never flushed by a following row start, is
		// written here.
		if(rowPending)
		{
			flushRows();
		}

		// Stored callback errors surface here: a ReportException2 is thrown as is, and anything
		// else is wrapped.
		if(pendingException != null)
		{
			if(pendingException instanceof ReportException2)
			{
				throw (ReportException2) pendingException;
			}
			else
			{
				throw ErrorUtils.wrap(pendingException);
			}
		}

		// A next-page override is published only if nothing was flushed yet, the limit is not
		// reached, and the response filled a whole chunk; e.g. currentPage 0, rowLimit -1,
		// maxResults 500 and chunkSize 500 publish nextPosition.
		if(!pageFlushed && (currentPage < rowLimit || rowLimit < 1) && maxResults == chunkSize)
		{
			config.setParameter("nextpageoverride", "" + nextPosition);
			// Empty entries are trimmed only when the map has grown since the last trim.
			if(lastMapSize < resultMap.size())
			{
				StringUtils.trimEmpty(resultMap);
				lastMapSize = resultMap.size();
			}
			config.flush();
			config.getOutput().setRecords(resultMap);
		}
	}

	@Override
	public void characters(String text)
	{
		try
		{
			// Text builds up over several chunks until the next element event resets it, and stops
			// building once an error is pending.
			if(pendingException == null && textBuffer != null)
			{
				textBuffer += text;
			}
		}
		catch(Exception e)
		{
			textBuffer = "";
			pendingException = ErrorUtils.wrap(e);
		}
	}

	@Override
	public void comment(String comment)
	{
	}

	@Override
	public void processingInstruction(String target)
	{
	}

	@Override
	public void error(int code, String message)
	{
	}

	@Override
	public void docType(String name, String[] values)
	{
	}

	@Override
	public void startEntity(String name)
	{
	}

	@Override
	public void endEntity(String name)
	{
	}

	@Override
	public void skippedEntity(String name)
	{
	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
	{
	}

	@Override
	public void endPrefixMapping(String prefix, String uri)
	{
	}

	@Override
	public void startElement(String namespace, String prefix, String elementName, boolean isEmpty)
	{
		// Record error status attributes of the element
		String code = xmlReader.getAttribute("code");
		String element = xmlReader.getAttribute("element");
		// These attributes are added before currentName and currentType change, so they carry the
		// previous element's name and type.
		if(!StringUtils.isEmpty(code))
		{
			resultNodes.add(new ResultNode("ErrorStatusCode", code, currentName, currentType));
		}
		if(!StringUtils.isEmpty(element))
		{
			resultNodes.add(new ResultNode("ErrorStatusElement", element, currentName, currentType));
		}

		// The path grows by the local name; e.g. a:Item under /R/Q gives /R/Q/Item.
		currentPath += "/" + stripPrefix(elementName);
		textBuffer = "";
		currentName = xmlReader.getAttribute("name");
		currentType = xmlReader.getAttribute("type");
		// Starting a new row writes the previous row first; batch mode writes output in endElement
		// instead.
		if(currentPath.equals(rootPath + "/" + rowElement))
		{
			if(rowPending && !batchOperation)
			{
				flushRows();
				rowPending = false;
			}
		}

		depth++;
		// The raw name is compared, so a prefixed QueryResponse is not matched; startPosition 1
		// with maxResults 500 gives nextPosition 501.
		if(elementName.equals("QueryResponse"))
		{
			try
			{
				for(int i = 0; i < xmlReader.getAttributeCount(); i++)
				{
					if(xmlReader.getAttributeName(i).equals("startPosition"))
					{
						startPosition = StringUtils.toInt(xmlReader.getAttributeValue(i));
					}
					else if(xmlReader.getAttributeName(i).equals("totalCount"))
					{
						totalCount = StringUtils.toInt(xmlReader.getAttributeValue(i));
					}
					else if(xmlReader.getAttributeName(i).equals("maxResults"))
					{
						maxResults = StringUtils.toInt(xmlReader.getAttributeValue(i));
					}
				}
				nextPosition = startPosition + maxResults;
			}
			catch(Exception e)
			{
				pendingException = ErrorUtils.wrap(e);
			}
		}

		// Leaving the aggregate's subtree serializes the collected tree into one nameAggregate
		// field and resets all aggregate state.
		if(inAggregate && !currentPath.equals(rootPath + "/" + rowElement))
		{
			if(!currentPath.startsWith(aggregatePath))
			{
				String aggregateText = serializeNodes(aggregateNodes, "  ");
				if(!StringUtils.isEmpty(aggregateText))
				{
					aggregateText = "<" + aggregateName + "Aggregate>" + "\r\n" + aggregateText + "</" + aggregateName
									+ "Aggregate>";
				}
				resultNodes.add(new ResultNode(aggregateName + "Aggregate", aggregateText, currentName, currentType));
				aggregateLevel = 0;
				aggregateNodes.clear();
				inAggregate = false;
				aggregateName = "";
			}
		}

		// With a collection tag, each element found at exactly row/tag starts a new batch item,
		// and no aggregate is opened anywhere under the row.
		if(!StringUtils.isEmpty(collectionIdTag) && currentPath.startsWith(rootPath + "/" + rowElement))
		{
			if(currentPath.equals(rootPath + "/" + rowElement + "/" + collectionIdTag))
			{
				batchItems.add(new ResultNode(elementName));
			}
		}
		else if(inAggregate && (!inAggregate || !currentPath.equals(aggregatePath)) || !isCompositeName(elementName))
		{
			if(inAggregate)
			{
				pushAggregate(elementName);
			}
		}
		else
		{
			// Init aggregate function.
			rowDepth = depth;
			// endElement closes this aggregate once depth falls below rowDepth - 1.
			aggregateName = elementName;
			aggregatePath = currentPath;
			inAggregate = true;
			// The top node is named Row; serializeNodes stops at a Row that has no children.
			pushAggregate("Row");
		}
	}

	@Override
	public void endElement(String namespace, String prefix, String elementName, boolean isEmpty)
	{
		// In batch mode each direct child of rootPath is one item response: its fault text decides
		// Success, then its fields are written and flushed.
		if(batchOperation)
		{
			// Capture the fault message and detail of a batch item
			if(currentPath.contains("/BatchItemResponse/Fault/Error/Message"))
			{
				batchHasMessage = true;
				batchErrorMessage = textBuffer;
			}
			if(currentPath.contains("/BatchItemResponse/Fault/Error/Detail"))
			{
				batchHasDetail = true;
				batchErrorDetail = textBuffer;
			}

			// previousPath is the parent of the element being closed; e.g. closing /R/Item gives
			// /R, which matches rootPath.
			String previousPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
			if(StringUtils.equalsText(previousPath, rootPath))
			{
				// Failure needs both a message and a detail; either one alone still reports
				// Success true.
				if(batchHasMessage && batchHasDetail)
				{
					resultNodes.add(new ResultNode("Success", "false", currentName, currentType));
					resultNodes.add(new ResultNode("ErrorMessage", batchErrorMessage, currentName, currentType));
					resultNodes.add(new ResultNode("ErrorDescription", batchErrorDetail, currentName, currentType));
				}
				else
				{
					resultNodes.add(new ResultNode("Success", "true", currentName, currentType));
				}
				batchHasDetail = false;
				batchHasMessage = false;
				try
				{
					// With batch items, the shared fields are written again for each item,
					// followed by its line id, and a flush follows each line id.
					if(batchItems.size() > 0)
					{
						// count totals the children named lineIdTag across all items; two items
						// with one line id each give 2.
						int count = 0;
						for(int i = 0; i < batchItems.size(); i++)
						{
							ResultNode item = (ResultNode) batchItems.elementAt(i);
							for(int j = 0; j < item.children.size(); j++)
							{
								if(item.children.elementAt(j).name.equals(lineIdTag))
								{
									count++;
								}
							}
						}

						resultNodes.add(new ResultNode("BatchNumberOfLineItems", StringUtils.intToString(count), "", ""));

						for(int i = 0; i < batchItems.size(); i++)
						{
							for(int j = 0; j < resultNodes.size(); j++)
							{
								ResultNode node = (ResultNode) resultNodes.elementAt(j);
								// Id is renamed to entityname + Id only when a collection tag is
								// set; entityname Order gives OrderId.
								if(node.name.equals("Id") && !StringUtils.isEmpty(collectionIdTag))
								{
									String value = node.value;
									writeField(config.getParameter("entityname") + "Id", value);
								}
								else
								{
									writeField(node.name, node.value);
								}
								// Ref fields also get _Name and _Type fields from the element's
								// name and type attributes when those are present.
								if(node.name.endsWith("Ref"))
								{
									if(!StringUtils.isEmpty(node.refName))
									{
										writeField(node.name + "_Name", node.refName);
									}
									if(!StringUtils.isEmpty(node.refType))
									{
										writeField(node.name + "_Type", node.refType);
									}
								}
							}
							ResultNode item = (ResultNode) batchItems.elementAt(i);
							for(int j = 0; j < item.children.size(); j++)
							{
								ResultNode node = (ResultNode) item.children.elementAt(j);
								if(node.name.equals(lineIdTag))
								{
									writeFieldValue(collectionIdName, node.value, false);
									config.flush();
								}
							}
						}
					}
					else
					{
						for(int i = 0; i < resultNodes.size(); i++)
						{
							ResultNode node = (ResultNode) resultNodes.elementAt(i);
							if(node.name.equals("Id") && !StringUtils.isEmpty(collectionIdTag))
							{
								String value = node.value;
								writeField(config.getParameter("entityname") + "Id", value);
							}
							else
							{
								writeField(node.name, node.value);
							}
							if(node.name.endsWith("Ref"))
							{
								if(!StringUtils.isEmpty(node.refName))
								{
									writeField(node.name + "_Name", node.refName);
								}
								if(!StringUtils.isEmpty(node.refType))
								{
									writeField(node.name + "_Type", node.refType);
								}
							}
						}
						config.flush();
					}

					// Clearing per item gives the next item response a clean start, and
					// pageFlushed stops finishPage from flushing again.
					aggregateNodes.clear();
					batchItems.clear();
					resultNodes.clear();
					pageFlushed = true;
				}
				catch(ReportException2 queryException)
				{
					// Kept for finishPage to rethrow.
					pendingException = queryException;
				}
			}
		}
		else
		{
			try
			{
				if(currentPath.contains("/Fault/Error/Message"))
				{
					faultMessage = textBuffer;
					this.faultHasMessage = true;
				}
				if(currentPath.contains("/Fault/Error/Detail"))
				{
					faultDetail = textBuffer;
					this.faultHasDetail = true;
				}
				String previousPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
				// Each direct child of rootPath writes every collected field plus Success, and is
				// flushed as one record.
				if(StringUtils.equalsText(previousPath, rootPath))
				{
					if(faultHasMessage && faultHasDetail)
					{
						resultNodes.add(new ResultNode("Success", "false", currentName, currentType));
						resultNodes.add(new ResultNode("ErrorMessage", faultMessage, currentName, currentType));
						resultNodes.add(new ResultNode("ErrorDescription", faultDetail, currentName, currentType));
					}
					else
					{
						resultNodes.add(new ResultNode("Success", "true", currentName, currentType));
					}
					for(int i = 0; i < resultNodes.size(); i++)
					{
						ResultNode node = (ResultNode) resultNodes.elementAt(i);
						writeField(node.name, node.value);
					}
					config.flush();
					resultNodes.clear();
				}
			}
			catch(ReportException2 queryException)
			{
				pendingException = queryException;
			}
		}

		// The path is popped only after the fault checks above, because those checks test the path
		// of the element being closed.
		currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
		depth--;

		// An ErrorDesc under /RestResponse/Error becomes a pending HTTP-category error carrying
		// its text, which finishPage throws.
		if(currentPath.equals("/RestResponse/Error") && elementName.equals("ErrorDesc"))
		{
			pendingException = ErrorUtils.wrap(new ErrorBuilder.Builder().code(262146).category(ErrorCategory.HTTP).message(textBuffer).build());
		}

		// Closing the composite element pops the Row level; closing any other element stores its
		// text, name and type on the node at the current level.
		if(inAggregate)
		{
			if(elementName.equals(aggregateName))
			{
				popAggregate("Row");
			}
			else
			{
				ResultNode node = (ResultNode) aggregateNodes.lastElement();

				// Walks aggregateLevel - 1 steps down through last children; at level 2 that is
				// the last child of the last top node.
				if(aggregateLevel != 0)
				{
					for(int i = 0; i < aggregateLevel - 1; i++)
					{
						node = (ResultNode) node.children.lastElement();
					}
				}

				node.value = textBuffer;

				if(!StringUtils.isEmpty(currentName))
				{
					node.refName = currentName;
				}

				if(!StringUtils.isEmpty(currentType))
				{
					node.refType = currentType;
				}

				popAggregate(elementName);
			}
		}
		else
		{
			// With a collection tag, fields inside a line, or a tag element closing directly under
			// the row, go to the latest batch item; other fields under the row go to resultNodes.
			if(!StringUtils.isEmpty(collectionIdTag)
					&& (currentPath.startsWith(rootPath + "/" + rowElement + "/" + collectionIdTag) || currentPath
							.equals(rootPath + "/" + rowElement) && collectionIdTag.equals(elementName)))
			{
				((ResultNode) batchItems.lastElement()).children.add(new ResultNode(buildFieldName(elementName),
						textBuffer, currentName, currentType));
			}
			else if(currentPath.startsWith(rootPath + "/" + rowElement))
			{
				resultNodes.add(new ResultNode(buildFieldName(elementName), textBuffer, currentName, currentType));
			}
		}

		// A row counts as complete when the row element closes with no collection tag, or, with a
		// tag, when a tag element closes under rootPath.
		if(currentPath.equals(rootPath) && elementName.equals(rowElement) && StringUtils.isEmpty(collectionIdTag))
		{
			rowPending = true;
		}
		else if(!StringUtils.isEmpty(collectionIdTag) && currentPath.startsWith(rootPath)
				&& collectionIdTag.equals(elementName))
		{
			rowPending = true;
		}

		if(inAggregate)
		{
			// depth is already decremented, so the aggregate closes when its parent ends; rowDepth
			// 4 closes once depth drops to 2.
			if(depth < rowDepth - 1)
			{
				String aggregateText = serializeNodes(aggregateNodes, "");
				if(!StringUtils.isEmpty(aggregateText))
				{
					aggregateText = "<" + aggregateName + "Aggregate>" + "\r\n" + aggregateText + "</" + aggregateName
									+ "Aggregate>";
				}

				resultNodes.add(new ResultNode(buildPathName(aggregateName + "Aggregate", currentPath + "/"
																							+ elementName),
						aggregateText, currentName, currentType));
				aggregateLevel = 0;
				aggregateNodes.clear();
				inAggregate = false;
				aggregateName = "";
			}
		}

		if(currentPath.equals(rootPath))
		{
			if(!rowPending)
			{
				// Drop fields collected outside a completed row element
				if(resultNodes.size() > 0)
				{
					resultNodes.clear();
				}
			}
		}

		// Resetting here keeps this element's text and attributes out of its parent's end event.
		textBuffer = "";
		currentName = "";
		currentType = "";
	}

	private String buildFieldName(String naem)
	{
		return buildPathName(naem, "");
	}

	private String buildPathName(String naem, String path)
	{
		String result;
		result = stripPrefix(naem);

		// An empty path means the current path, which endElement has already moved up to the
		// parent.
		if(path.equals(""))
		{
			path = currentPath;
		}
		// With rootPath /R, rowElement Row and path /R/Row/Addr, City becomes Addr_City; paths at
		// or above the row keep the bare name.
		if(path.length() > (rootPath + "/" + rowElement).length())
		{
			result = StringUtils.replace(path.substring((rootPath + "/" + rowElement).length() + 1), "/", "_") + "_"
						+ result;
		}

		return result;
	}

	private void writeField(String name, String entry)
	{
		writeFieldValue(name, entry, true);
	}

	private void writeFieldValue(String name, String entry, boolean ignore)
	{
		try
		{
			if(pendingException == null)
			{
				// Values are sanitized unless an aggregate is open or the name ends in Aggregate.
				if(!inAggregate)
				{
					if(!name.endsWith("Aggregate"))
					{
						entry = StringUtils.sanitize(entry);
					}
				}
				if(ignore)
				{
					config.setParameter(name, entry);
				}
				else
				{
					config.setParameter(name, entry);
				}
			}
		}
		catch(Exception e)
		{
			pendingException = ErrorUtils.wrap(e);
		}
	}

	private void flushRows()
	{
		try
		{
			int lineNumber;
			ResultNode item;
			// Nothing is written while an error is pending, but both lists are still cleared at
			// the end.
			if(pendingException == null)
			{
				// Each batch item becomes its own record: the row fields, then the item's line
				// fields, then the record is flushed or discarded.
				if(!StringUtils.isEmpty(collectionIdTag))
				{
					// currentPage rises once per row, not once per line item.
					currentPage++;
					lineNumber = 1;
					for(int i = 0; i < batchItems.size(); i++)
					{
						String lineType = "";
						boolean lineFilterMatch = true;
						boolean hasLineId = false;
						String lineTypeDescription = "Line";
						item = (ResultNode) batchItems.elementAt(i);
						for(int j = 0; j < resultNodes.size(); j++)
						{
							ResultNode node = (ResultNode) resultNodes.elementAt(j);
							// Id is written twice: as entityname + Id and under its own name.
							if(node.name.equals("Id"))
							{
								String value = node.value;
								writeField(config.getParameter("entityname") + "Id", value);
							}
							writeField(node.name, node.value);
							if(node.name.endsWith("Ref"))
							{
								if(!StringUtils.isEmpty(node.refName))
								{
									writeField(node.name + "_Name", node.refName);
								}
								if(!StringUtils.isEmpty(node.refType))
								{
									writeField(node.name + "_Type", node.refType);
								}
							}
						}
						for(int j = 0; j < item.children.size(); j++)
						{
							ResultNode node = (ResultNode) item.children.elementAt(j);
							// A line id that differs from lineFilterValue marks the item filtered
							// out, and later children of that item are not written.
							if(node.name.equals(lineIdTag))
							{
								if(!StringUtils.isEmpty(lineFilterValue))
								{
									if(!node.value.equals(lineFilterValue))
									{
										lineFilterMatch = false;
									}
								}
								if(lineFilterMatch)
								{
									hasLineId = true;
									writeFieldValue(collectionIdName, node.value, false);
								}
							}
							else if(node.name.endsWith("DetailType"))
							{
								if(!StringUtils.isEmpty(node.value))
								{
									// A value such as ItemDetail becomes Item, which labels lines
									// that have no id.
									lineTypeDescription = node.value;
									
									if(lineTypeDescription.endsWith("Detail")) 
									{
										lineTypeDescription = lineTypeDescription.substring(0, lineTypeDescription.indexOf("Detail"));
									}
								}
							}
							if(lineFilterMatch)
							{
								writeField(node.name, node.value);
								if(node.name.endsWith("Ref") || node.name.equals("Line_DepositLineDetail_Entity"))
								{
									if(!StringUtils.isEmpty(node.refName))
									{
										writeField(node.name + "_Name", node.refName);
									}
									if(!StringUtils.isEmpty(node.refType))
									{
										writeField(node.name + "_Type", node.refType);
									}
								}
							}
						}
						// Records past the limit, or for filtered-out lines, are discarded by
						// clearing the output records.
						if(currentPage > rowLimit && rowLimit >= 1 || !lineFilterMatch)
						{
							config.getOutput().getRecords().clear();
						}
						else
						{
							if(!hasLineId)
							{
								writeFieldValue(collectionIdName, lineTypeDescription + " " + lineNumber, false);
								writeFieldValue("Line_Id", lineTypeDescription + " " + lineNumber++, false);
							}
							// hidelinetotals drops these id-less lines.
							if(!hasLineId && hideLineTotals)
							{
								config.getOutput().getRecords().clear();
							}
							else
							{
								// rows@next is set only when more may follow: the limit is not
								// reached and the response filled a whole chunk.
								if((currentPage >= rowLimit && rowLimit >= 1) || maxResults < chunkSize)
								{
									// No more records and end of streaming
								}
								else
								{
									config.setParameter("rows@next", "" + nextPosition);
								}
								if(lastMapSize < resultMap.size())
								{
									StringUtils.trimEmpty(resultMap);
									lastMapSize = resultMap.size();
								}
								config.flush();
								config.getOutput().setRecords(resultMap);
								pageFlushed = true;
							}
						}
					}
				}
				else
				{
					// With no collection tag the whole row is one record; with rowLimit 3 and
					// currentPage 2, the increment makes 3 and no rows@next is set.
					for(int i = 0; i < resultNodes.size(); i++)
					{
						ResultNode node = (ResultNode) resultNodes.elementAt(i);
						writeField(node.name, node.value);
						if(node.name.endsWith("Ref"))
						{
							if(!StringUtils.isEmpty(node.refName))
							{
								writeField(node.name + "_Name", node.refName);
							}
							if(!StringUtils.isEmpty(node.refType))
							{
								writeField(node.name + "_Type", node.refType);
							}
						}
					}
					if(currentPage > rowLimit && rowLimit >= 1)
					{
						config.getOutput().getRecords().clear();
					}
					else
					{
						currentPage++;
						if((currentPage >= rowLimit && rowLimit >= 1) || maxResults < chunkSize)
						{
							// No more records and end of streaming
						}
						else
						{
							config.setParameter("rows@next", "" + nextPosition);
						}
						if(lastMapSize < resultMap.size())
						{
							StringUtils.trimEmpty(resultMap);
							lastMapSize = resultMap.size();
						}
						config.flush();
						config.getOutput().setRecords(resultMap);
						pageFlushed = true;
					}
				}
			}
		}
		catch(Exception e)
		{
			pendingException = ErrorUtils.wrap(e);
		}
		batchItems.clear();
		resultNodes.clear();
	}

	private void pushAggregate(String name)
	{
		// Level 0 starts a new top node; deeper levels append under the node reached by walking
		// last children level - 1 times.
		if(aggregateLevel == 0)
		{
			aggregateNodes.add(new ResultNode(name));
		}
		else
		{
			ResultNode node = (ResultNode) aggregateNodes.lastElement();
			for(int i = 0; i < aggregateLevel - 1; i++)
			{
				node = (ResultNode) node.children.lastElement();
			}
			node.children.add(new ResultNode(name));
		}
		aggregateLevel++;
	}

	private void popAggregate(String name)
	{
		// Only the level changes; the name is not checked and the node stays in the tree.
		aggregateLevel--;
	}

	private String serializeNodes(Vector<ResultNode> nodes, String indenter)
	{
		StringBuilder stringBuilder = new StringBuilder();
		ResultNode node2;
		String node;
		for(int i = 0; i < nodes.size(); i++)
		{
			node2 = (ResultNode) nodes.elementAt(i);
			// A Row with no children ends this list, so nodes after it are not written.
			if(!StringUtils.isEmpty(node2.name) && node2.name.equals("Row") && node2.children.size() == 0)
			{
				break;
			}
			if(!StringUtils.isEmpty(node2.name))
			{
				node = node2.name;
				if(!StringUtils.isEmpty(node2.refName))
				{
					node += " name=\"" + node2.refName + "\"";
				}
				if(!StringUtils.isEmpty(node2.refType))
				{
					node += " type=\"" + node2.refType + "\"";
				}
				stringBuilder.append(indenter + "<" + node + ">");
			}
			// A node with text is a leaf; otherwise its children follow one indent deeper, so Row
			// with child City=X gives <Row>\r\n  <City>X</City>\r\n</Row>\r\n.
			if(!StringUtils.isEmpty(node2.value))
			{
				stringBuilder.append(node2.value);
			}
			else
			{
				String nodeValue = serializeNodes(node2.children, indenter + "  ");
				if(!StringUtils.isEmpty(nodeValue))
				{
					stringBuilder.append("\r\n" + nodeValue + indenter);
				}
			}
			if(!StringUtils.isEmpty(node2.name))
			{
				stringBuilder.append("</" + node2.name + ">\r\n");
			}
		}
		return stringBuilder.toString();
	}

	private String stripPrefix(String baseString)
	{
		// Drops everything up to and including the first colon; ns:Item becomes Item.
		if(baseString.indexOf(":") != -1)
		{
			return baseString.substring(baseString.indexOf(":") + 1);
		}
		return baseString;
	}

	/**
	 * Collects the bytes given to feed; start passes their string form to the reader and then
	 * calls finishPage.
	 */
	private final ResponseBuffer fed = new ResponseBuffer();

	public void feed(byte[] data) throws ReportException2
	{
		fed.append(data);
	}

	public void start() throws ReportException2
	{
		setQueryFilter(fed.getString());
		finishPage();
	}

	public void setCollectionIdTag(String s)
	{
		collectionIdTag = s;
	}

	public void setLineIdTag(String s2)
	{
		lineIdTag = s2;
	}
}
