/*
 * Turns an XML response into a tree of ResultNode values for one resource type. The reader calls
 * back into this object: start tags extend currentPath and add a node under the
 * companyPrefix/resource path, text is appended and stored on the node matching currentPath, and
 * end tags pop the path and clear the text buffer. Failures inside callbacks, and an ErrorDesc
 * under /RestResponse/Error, are stored in error and thrown by parse once reading ends.
 */
package BelviLin;

import java.util.Vector;

public class QboXmlResponseParser extends XmlRequestBuilder implements XmlResponseListener
{
	ExecutionContext xmlReader = new ExecutionContext();
	private Vector<ResultNode> elements = new Vector<ResultNode>();
	private String companyPrefix = "";
	private String resource = "";
	private String currentName = "";
	private String currentPath = "";
	private String textBuffer = "";
	private Exception error = null;

	public QboXmlResponseParser(RequestContext config) throws ReportException2
	{
		this.config = config;
	}

	public void parse(String companyId, String resourceType, String xmlResponse) throws ReportException2
	{
		companyPrefix = companyId;
		resource = resourceType;
		
		xmlReader.setListener(this);
		xmlReader.setValidating(false);
		xmlReader.setIgnoreWhitespace(true);
		xmlReader.parse(xmlResponse);
		
		if(error != null)
		{
			if(error instanceof ReportException2)
			{
				throw (ReportException2)error;
			}
			
			throw ExceptionWrapper.wrap((Throwable)error);
		}
	}

	@Override
	public void onCharacters(String utf8Content)
	{
		try
		{
			// Text may arrive in several chunks, so it is accumulated and the node's value is
			// rewritten with the whole unescaped buffer each time. Once an error is recorded,
			// further text is ignored.
			if(error != null || textBuffer == null) return;
			textBuffer += utf8Content;

			if(elements.size() > 0)
			{
				setText( elements, companyPrefix + "/" + resource, StringHelper.unescape(textBuffer) );
			}
		}
		catch(Exception e)
		{
			error = ExceptionWrapper.wrap((Throwable)e);
		}
	}

	@Override
	public void onComment(String sVal){}
	@Override
	public void onWhitespace(String sVal){}
	@Override
	public void onError(int iVal, String sVal){}
	@Override
	public void onMeta(String sVal, String[] lineNums){}
	@Override
	public void onCData(String cData){}
	@Override
	public void onPrefixStart(String blah){}
	@Override
	public void onPrefixEnd(String blah){}
	@Override
	public void onInstruction(String p1, String p2){}
	@Override
	public void onEntity(String p1, String p2){}

	@Override
	public void onStartElement(String namespaceURI, String localName, String qName, boolean isEmpty)
	{
		currentPath += "/" + stripPrefix( qName );
		String refName = xmlReader.getAttribute("refName");
		String refType = xmlReader.getAttribute("refType");
		currentName = qName;
		
		// Elements outside companyPrefix/resource, including the wrapper elements themselves,
		// build no node. With prefix "/R" and resource "Invoice", the path
		// "/R/Invoice/Line/Amount" gets columnName "Line_Amount".
		if(!currentPath.startsWith( companyPrefix + "/" + resource + "/" ))
			return;

		ResultNode node = new ResultNode(currentName, "", refName, refType);
		node.composite = isCompositeName(currentName);
		int prefixLength = (companyPrefix + "/" + resource + "/").length();
		String stringPath = currentPath.substring(prefixLength);
		node.columnName = StringHelper.replace(stringPath, "/", "_");

		for(int i = 0; i < xmlReader.getAttributeCount(); i++)
		{
			ResultNode tempNode = new ResultNode();
			tempNode.name = xmlReader.getAttributeName(i);
			tempNode.value = xmlReader.getAttributeValue(i);
			node.attributes.add(tempNode);
		}

		// A node directly below the resource path becomes a new top-level element; deeper nodes
		// are placed by addNode.
		if(currentPath.equals(companyPrefix + "/" + resource + "/" + currentName))
		{
			elements.add(node);
		}
		else
		{
			addNode( elements, companyPrefix + "/" + resource, node);
		}
	}

	@Override
	public void onEndElement(String namespaceURI, String localName, String qName, boolean isEmpty)
	{
		if(currentPath.length() > 0 && currentPath.lastIndexOf("/") > -1)
		{
			currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
		}
		
		if(currentPath.equals("/RestResponse/Error") && qName.equals("ErrorDesc"))
		{
			error = new ReportException2("500", textBuffer);
		}
		
		// Clearing at every end tag keeps text from one element from leaking into the next.
		textBuffer = "";
	}

	private void addNode(Vector<ResultNode> elements, String parentName, ResultNode newElement)
	{
		// Compares the last "/" in currentPath with the last "/" in parentName/lastChild, and
		// equal positions mean a sibling. For parent "/R/Invoice", last child "Line" and path
		// "/R/Invoice/Line/Amount", the positions are 15 and 10. The path starts with
		// "/R/Invoice/Line", so the node goes into Line's children.
		if(elements.size() > 0)
		{
			ResultNode lastChild = elements.lastElement();
			int positionForParent = currentPath.lastIndexOf("/");
			int positionForLastChild = (parentName + "/" + lastChild.name).lastIndexOf("/");

			if(positionForParent == positionForLastChild)
			{
				elements.add(newElement);
			}
			else if(currentPath.startsWith(parentName + "/" + lastChild.name))
			{
				addNode( lastChild.children, parentName + "/" + lastChild.name, newElement);
			}
			else
			{
				elements.add(newElement);
			}
		}
		else
		{
			elements.add(newElement);
		}
	}

	private void setText( Vector<ResultNode> elements, String parentName, String content)
	{
		// Follows only the last element at each level, the branch most recently opened, until its
		// path equals currentPath.
		ResultNode lastChild = elements.lastElement();
		String currentParentName = parentName + "/" + lastChild.name;

		if(currentPath.equals(currentParentName))
			lastChild.value = content;
		else
			setText( lastChild.children, currentParentName, content);
	}

	private String stripPrefix(String name)
	{
		// A namespace prefix is dropped, so "ns:Line" becomes "Line".
		if(name.indexOf(":") != -1)
		{
			return name.substring(name.indexOf(":") + 1);
		}
		
		return name;
	}

	public Vector<ResultNode> getElements()
	{
		return elements;
	}
}
