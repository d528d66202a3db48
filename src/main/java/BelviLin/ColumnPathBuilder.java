package BelviLin;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ColumnPathBuilder
{
    protected static int FLATTEN_NONE = 0, FLATTEN_FIRST = 1,
        FLATTEN_ALL = 2, JOIN_LIST = 0, JOIN_DELIMITED = 1, FLATTEN_ATTRIBUTE = 1,
        FLATTEN_ATTRIBUTE_NONE = 0;
    private int fld = FLATTEN_ATTRIBUTE_NONE, jmd = JOIN_LIST;
    private char dsep = '.';

    private String delim = ",";

    private ColumnIndexer pr;

    private boolean lcs = true;
    private boolean rjl = false;
    private boolean sci = false;
    private boolean dvc = false;
    private int colm = FLATTEN_NONE;
    private int pathLevels = 0;

    private HashMap columnIndexes;
    private RowNode currentNode;

    private Vector<Vector> rows;
    private Hashtable<String, Integer> columnIndexByName;
    private Hashtable<String, Vector<Integer>> nvi;
    private Vector<Integer> curi;
    private Hashtable<String, String> rjl2;

    private int rowLimit = 250000;

    public ColumnPathBuilder() throws ReportException2
    {
        columnIndexes = new HashMap();
        currentNode = new RowNode();
        rows = new Vector<Vector>();
        columnIndexByName = new Hashtable<String, Integer>();
        nvi = new Hashtable<String, Vector<Integer>>();
        rjl2 = new Hashtable<String, String>();
        pendingColumns = new HashMap();
        pr = new ColumnIndexer();
    }

    //**********************************************************************
    // Configuration methods
    //**********************************************************************

    public void setFlattenMode(int mode) { fld = mode; }
    public void setJoinMode(int mode) { jmd = mode; }
    public void setDecimalSeparator(char separator) { dsep = separator; }
    public void setColumnIndexes(HashMap map) {
        columnIndexes = map;
        sci = true;
    }

    public String getPath() { return currentNode.getPath(); }
    public HashMap getColumnIndexes() { return columnIndexes; }

    public boolean hasRows()
    {
        return (rows.size() > 0);
    }

    public Vector pollRow()
    {
        Vector row = rows.get(0);
        rows.removeElementAt(0);
        return row;
    }

    public boolean hasParentNode()
    {
        return !(currentNode.getParent() == null);
    }

    //**********************************************************************
    // Column creation methods
    //**********************************************************************

    public void enterNode(String nodeName)
    {
        if (nvi.containsKey(nodeName))
        {
            curi = nvi.get(nodeName);
            if (currentNode.getPath().equals(nodeName))
                return;
        }
        else
        {
            if (!hasParentNode() && curi != null && curi.size() > 0)
            {
                // Keep the root's column indexes under an empty node name
                nvi.put("", curi);
            }

            curi = new Vector<Integer>();
            nvi.put(nodeName, curi);
        }

        RowNode rv = new RowNode();
        rv.setPath(nodeName);
        rv.setParent(currentNode);
        currentNode.addChild(rv);
        currentNode = rv;
    }

    public void closeNode() throws ReportException2
    {
        leaveNode(currentNode.getPath(), false);
    }

    public void closeNodeAndFlush() throws ReportException2
    {
        leaveNode(currentNode.getPath(), true);
    }

    public void leaveNode(String nodeName, boolean flushRoot) throws ReportException2
    {
        if (!hasParentNode())
        {
            if (!flushRoot)
                return;
        }
        else
            currentNode = currentNode.getParent();

        if (hasNullIndexes)
        {
            for (int i : curi)
                indexList.removeElement(i);

            if (indexList.size() == 0)
                hasNullIndexes = false;
        }

        if (!hasParentNode())
        {
            flattenNode(currentNode);
            curi = null;
        }
        else
            curi = nvi.get(currentNode.getPath());
    }

    public void addColumn(String key, String columnValue) throws ReportException2
    {
        addColumn(key, null, columnValue);
    }

    public void addColumn(String key, String labelTemplate, String columnValue) throws ReportException2
    {
        addColumn(key, null, labelTemplate, columnValue);
    }

    //**********************************************************************
    // Data methods
    //**********************************************************************

    public void addColumn(String key, String labelPrefix, String labelTemplate, String columnValue) throws ReportException2
    {
        int columnIndex = -1;
        String currentPath;

        boolean newColumn = !(columnIndexByName.containsKey(key));
        if (newColumn)
        {
            // Without a label, the column name is derived from the key's path
            boolean noLabel = StringHelper.isNullOrEmpty(labelTemplate);
            boolean allShared = false;
            int sharedLevels = 0;

            if (noLabel)
            {
                allShared = (colm == FLATTEN_ALL);
                sharedLevels = (colm == FLATTEN_FIRST) ? 1 : 0;

                String resolvedPath = resolveColumnName(key);
                labelTemplate = pr.getUniqueName(resolvedPath);
            }

            if (!StringHelper.isNullOrEmpty(labelPrefix))
                labelTemplate = labelPrefix + labelTemplate;

            if (lcs)
                labelTemplate = labelTemplate.toLowerCase();

            if ((dvc || sci) && columnIndexes.containsKey(labelTemplate))
            {
                // Process if there are already columns with the same name on different paths
                columnIndex = ((Integer)columnIndexes.get(labelTemplate)).intValue();
                putColumnIndex(key, columnIndex);
            }
            else
            {
                currentPath = getPath();
                if (allShared && pathLevels > 0)
                {
                    int slashIndex = -1, nodes = pathLevels;
                    int pathIndex = 0;

                    if (currentPath.startsWith("/"))
                        pathIndex++;

                    while (nodes > 0)
                    {
                        slashIndex = currentPath.indexOf('/', pathIndex + 1);
                        if (slashIndex == -1)
                        {
                            slashIndex = currentPath.length();
                            nodes--;
                            break;
                        }
                        else
                            pathIndex = slashIndex;
                        nodes--;
                    }

                    if (nodes == 0)
                        currentPath = currentPath.substring(slashIndex);
                }

                String fullPath = currentPath;
                String nodeLabel = labelTemplate;
                if (currentPath.indexOf('/') > -1)
                {
                    // Nested: prefix the label with the parent node names while needed
                    while (currentPath.indexOf('/') > -1 &&
                            (sharedLevels > 0 || allShared ||
                             columnIndexes.containsKey(nodeLabel)))
                    {
                        sharedLevels--;
                        int i = currentPath.lastIndexOf('/');
                        currentPath = currentPath.substring(0, i);
                        String nodeName = fullPath.substring(i + 1);
                        nodeLabel = sanitizeName(nodeName, dsep) + dsep + labelTemplate;

                        if (lcs)
                            nodeLabel = nodeLabel.toLowerCase();
                    }
                }

                if (allShared && nodeLabel.startsWith("."))
                    nodeLabel = nodeLabel.substring(1);

                labelTemplate = nodeLabel;

                columnIndex = columnIndexes.size();
                int icl = columnIndexByName.size();
                if (columnIndex > icl && columnIndexes.containsKey(labelTemplate))
                    columnIndex = ((Integer)columnIndexes.get(labelTemplate)).intValue();

                if (!addUniqueColumnName(labelTemplate, columnIndex))
                {
                    // First iteration matches default suffix: 1
                    int uniqueKeySuffix = 2;
                    while (!addUniqueColumnName(labelTemplate + uniqueKeySuffix,    columnIndex))
                        uniqueKeySuffix++;

                    labelTemplate = labelTemplate + uniqueKeySuffix;
                }

                putColumnIndex(key, columnIndex);
            }

            if (columnIndexes.size() > rowLimit) {
                ErrorBuilder eb = new ErrorBuilder(ErrorCategory.DATA_SOURCE, 327685, "Too many columns have been identified.  Please ensure your path is set correctly based on the file structure.");
                throw ErrorUtils.toException(eb);
            }

            if (curi == null)
                curi = new Vector<Integer>();

            curi.add(Integer.valueOf(columnIndex));

            if (rjl)
            {
                rjl2.put(lcs ? labelTemplate.toLowerCase() : labelTemplate, key);
            }
        }
        else
        {
            columnIndex = columnIndexByName.get(key).intValue();
            if (sci && pendingColumns.containsKey(key))
            {
                if (curi == null)
                    curi = new Vector<Integer>();

                if ((curi.size() > 0) && (curi.get(curi.size() -1).intValue() > columnIndex))
                    curi.add(curi.size() -1, Integer.valueOf(columnIndex));
                else
                    curi.add(Integer.valueOf(columnIndex));

                pendingColumns.remove(key);
            }
        }

        setValue(currentNode, columnIndex, columnIndexes.size(), columnValue);
    }

    private boolean addUniqueColumnName(String labelTemplate, int columnIndex)
    {
        boolean exists = false;

        if (lcs)
            labelTemplate = labelTemplate.toLowerCase();

        if (sci)
        {
            synchronized (columnIndexes)
            {
                exists = columnIndexes.containsKey(labelTemplate);
                if (!exists)
                    columnIndexes.put(labelTemplate, columnIndex);
            }
        }
        else
        {
            exists = columnIndexes.containsKey(labelTemplate);
            if (!exists)
                columnIndexes.put(labelTemplate, columnIndex);
        }

        return !exists;
    }

    private void putColumnIndex(String key, int columnIndex)
    {
        if (sci)
        {
            synchronized (columnIndexByName)
            {
                columnIndexByName.put(key, columnIndex);
            }
        }
        else
            columnIndexByName.put(key, columnIndex);
    }

    public void clearColumnValue(String key) throws ReportException2
    {
        if (columnIndexByName.containsKey(key))
        {
            int columnIndex = columnIndexByName.get(key).intValue();
            if (currentNode.getData().size() > columnIndex)
                currentNode.getData().setElementAt(null, columnIndex);

            if (!hasParentNode())
            {
                for (int i = 0; i < rows.size(); i++)
                {
                    rows.get(i).setElementAt(null, columnIndex);
                }
            }
        }
    }

    private void setValue(RowNode rv, int columnIndex, int columnCount, String sv) throws ReportException2
    {
        setCellValue(rv.getData(), columnIndex, columnCount, sv, true);

        if (!hasParentNode())
        {
            for (int i = 0; i < rows.size(); i++)
            {
                setCellValue(rows.get(i), columnIndex, columnCount, sv, false);
            }
        }
    }

    private void setCellValue(Vector row, int columnIndex, int columnCount, String sv, boolean isCurrentNode) throws ReportException2
    {
        if (columnCount >= row.size())
        {
            row.ensureCapacity(columnCount);
            row.setSize(columnCount);
        }

        Object object = row.get(columnIndex);

        if (object == null)
        {
            int idx = -1;
            if (isCurrentNode)
                idx = hasNullIndexes ? indexList.indexOf(Integer.valueOf(columnIndex)) : -1;

            if (idx < 0)
            {
                // First value for this cell
                row.setElementAt(sv, columnIndex);

                if (isCurrentNode && (sv == null))
                {
                    // Remember cells that hold a null value
                    indexList.add(Integer.valueOf(columnIndex));
                    hasNullIndexes = true;
                }
            }
            else
            {
                // The cell already held a null value: join it with the new one
                if (jmd == JOIN_DELIMITED)
                {
                    if (sv == null)
                        sv = "[null]";
                    row.setElementAt(("[null]" + delim + sv), columnIndex);
                }
                else
                {
                    Vector elem = new Vector(2);
                    elem.add(null);
                    elem.add(sv);
                    row.setElementAt(elem, columnIndex);
                }

                if (isCurrentNode)
                {
                    // Remove index of value which can be either a vector or a string having "[null]" prefix
                    indexList.remove(idx);
                    if (indexList.size() == 0)
                        hasNullIndexes = false;
                }
            }
        }
        else
        {
            if (object instanceof Vector)
                ((Vector)object).add(sv);
            else
            {
                if (jmd == JOIN_DELIMITED)
                {
                    if (sv == null)
                        sv = "[null]";
                    row.setElementAt(((String)object) + delim + sv, columnIndex);
                }
                else
                {
                    Vector elem = new Vector(2);
                    elem.add((String)object);
                    elem.add(sv);
                    row.setElementAt(elem, columnIndex);
                }
            }
        }
    }

    private void flattenNode(RowNode rv) throws ReportException2
    {
        flattenChildren(rv, rows, null);
    }

    // Turns the node tree into rows; pr holds the rows of the preceding sibling group
    private void flattenChildren(RowNode rv, Vector<Vector> rows, Vector<Vector> pr) throws ReportException2
    {
        int sz = rv.getChildren().size();
        if (sz > 0)
        {
            boolean serial = rv.isSerial();

            if (serial)
            {
                Vector oldrows = pr;
                Vector newrows = new Vector();
                String name = ((RowNode)rv.getChildren().get(0)).getPath();
                int j;
                RowNode rv2;

                for (int i = 0; i < sz; i++)
                {
                    rv2 = ((RowNode)rv.getChildren().get(i));
                    if (!name.equals(rv2.getPath()))
                    {
                        oldrows = newrows;
                        newrows = new Vector();
                        name = rv2.getPath();
                    }
                    j = newrows.size();
                    flattenChildren(rv2, newrows, oldrows);
                    for (; j < newrows.size();  j++)
                        fillRowFromParent((Vector)newrows.get(j), rv.getData(), rv.getPath());
                }

                sz = newrows.size();

                checkFlattenLimit(rows, sz); 

                for (int i = 0; i < sz;  i++)
                    rows.add((Vector)newrows.get(i));
                
                newrows.clear();
            }
            
            else
            {
                for (int i = 0; i < sz; i++)
                {
                    int j = rows.size();
                    flattenChildren((RowNode)rv.getChildren().get(i), rows, pr);
                    for (; j < rows.size();  j++)
                    	fillRowFromParent(rows.get(j), rv.getData(), rv.getPath());
                }
            }
        }
        else
        {
            if (pr != null)
            {
                sz = pr.size();
                
                checkFlattenLimit(rows, sz); 
                
                for (int i = 0; i < sz; i++)
                    rows.add(expandRow(pr.get(i), rv.getData(), rv.getPath()));
            
            }
            else
            {
				if (fld == FLATTEN_ATTRIBUTE)
				{
					if (rv.getData().size() > 0)
					{
					    checkFlattenLimit(rows, 1); 
						rows.add(rv.getData());
					}
				}
				else
				{
				    checkFlattenLimit(rows, 1); 
					rows.add(rv.getData());
				}
            }
        }

        rv.clear();
    }

    private Vector expandRow(Vector pr, Vector data, String nodename)
    {
        Vector prr = new Vector();
        prr.addAll(pr);

        int sz = data.size();
        if (sz > prr.size())
            prr.setSize(sz);
       
        Vector<Integer> ixList = nvi.get(nodename);
        
        if (ixList != null)
        {
            int ln = ixList.size();
            if (ln > 0 && ((Integer)ixList.get(ln -1)).intValue() >= prr.size())
                prr.setSize(((Integer)ixList.get(ln -1)).intValue() + 1);
            
            for(int ix : ixList)
            {                
                if (ix >= sz)
                    prr.setElementAt(null, ix);
                else
                    prr.setElementAt(data.get(ix), ix);
            }
        }

        return prr;
    }

    private void fillRowFromParent(Vector cr, Vector data, String nodename)
    {
        int len = data.size();
        if (len > cr.size())
            cr.setSize(len);
       
        Vector<Integer> ixList = nvi.get(nodename);
        
        if (ixList != null)
        {
            int ln = ixList.size();
            if (ln > 0 && ((Integer)ixList.get(ln -1)).intValue() >= cr.size())
                cr.setSize(((Integer)ixList.get(ln -1)).intValue() + 1);
            
            for (Integer ix: ixList)
            {                
                if (len <= ix)
                    cr.setElementAt(null, ix);
                else               
                    cr.setElementAt(data.get(ix), ix);
            }
        }

    }

    private void checkFlattenLimit(Vector targetRows, int currentRowSize) throws ReportException2
    {
        // Check the flatten limit along on the rows vector.
        
        if (targetRows.size() + currentRowSize > rowLimit)     
        {
            ErrorBuilder eb = new ErrorBuilder(
                    ErrorCategory.DATA_SOURCE, 327685,
                    "Over " + rowLimit + " flattened rows would be " +
                    "generated from a single element. Please choose a " +
                    "different DataModel or increase the FlattenRowLimit");
    
            throw ErrorUtils.toException(eb);
        }

    }

    public void reset() throws ReportException2
    {
        if (!sci)
        {
            // Ensure that if shared column indexes are not used the indexes are cleared
            columnIndexes = new HashMap();
            columnIndexByName.clear();
        }
        rows.clear();
        nvi.clear();
        if (curi != null)
            curi.clear();
        currentNode.clear();
        currentNode = new RowNode();
    }

    //**********************************************************************
    // Data name methods
    //**********************************************************************

    public String resolveColumnName(String key)
    {
        String suffix = "/";

        if (hasParentNode())
        {
            String currentPath = currentNode.getPath();
            int currentPathLastSlashIndex = currentPath.lastIndexOf('/');
            int keyLastSlashIndex = key.lastIndexOf('/');

            if (currentPathLastSlashIndex == keyLastSlashIndex)
            {
                if (fld == FLATTEN_ATTRIBUTE)
                {
                    if (keyLastSlashIndex == 0)
                        suffix = key.substring(1);
                    else
                    {
                        int atIndex = key.lastIndexOf('@') + 1;
                        if (atIndex > keyLastSlashIndex)
                            return sanitizeName(key.substring(atIndex), dsep);
                    }
                }
                else
                {
                    if (key.endsWith("/*"))
                    {
                        String parentKey = key.substring(0, keyLastSlashIndex);
                        keyLastSlashIndex = parentKey.lastIndexOf('/');
                        suffix = parentKey.substring(keyLastSlashIndex + 1);
                    }
                    else
                    {
                        suffix = key.substring(keyLastSlashIndex + 1);
                    }
                }
            }

            if ((keyLastSlashIndex > currentPathLastSlashIndex) &&
                    (keyLastSlashIndex != (key.length() -1)))
            {
                suffix = key.substring(currentPathLastSlashIndex + 1);

                if ((fld != FLATTEN_ATTRIBUTE) ||
                        (currentNode.getPath().length() > 1))
                {
                    suffix = suffix.substring(suffix.indexOf('/') + 1);
                }
            }
        }
        else
            suffix = key;

        if ((fld == FLATTEN_ATTRIBUTE) && (suffix.indexOf('@') > 0))
        {
            // Attribute markers become name separators
            suffix = StringHelper.replace(suffix, "@", "" + dsep);
        }

        return sanitizeName("" + suffix, dsep);
    }

    static public String sanitizeName(String name, char decimalSeparator)
    {
        char[] result = new char[name.length()];
        int pos = 0, i;
        char charAt;
        boolean lastIsBackSlash = false;

        for (i = 0; i < name.length(); i++)
        {
            charAt = name.charAt(i);

            switch (charAt)
            {
            case '/':
            case '\\':
                if ((pos != 0) && (result[pos -1] == '\\') && !lastIsBackSlash)
                {
                    // An escaped slash or backslash replaces its escape character
                    result[pos - 1] = charAt;
                    lastIsBackSlash = true;
                    continue;
                }
                else
                {
                    if (charAt == '\\')
                        // Backslashes are kept as they are
                        result[pos++] = charAt;
                    else
                        result[pos++] = decimalSeparator;
                }
                break;

            case '[':
                result[pos++] = decimalSeparator;
                break;

            case ']':
                // Ignore square brackets
                break;

            default:
                result[pos++] = charAt;
                break;
            }

            lastIsBackSlash = false;
        }

        String resultString = new String(result, 0, pos);
        return resultString;
    }

    private HashMap pendingColumns;

    Vector<Integer> indexList = new Vector<Integer>();
    boolean hasNullIndexes = false;
}
