/*
 * Reads one ASN.1 value by peeking at its tag: 0xA0 decodes into dataValue, and any other tag
 * reads a GeneralName sequence into a new entries list, so only one field is set per call.
 */
package BelviLin;

import java.util.Vector;

class ValueNode 
{
    public Vector<GeneralName> entries = null;
    public ExplicitValue dataValue = null;

    public void parse(AsnReader rd) 
    {
        int n = rd.peekTag();
        if(n == 0xA0) 
        {
            dataValue = new ExplicitValue();
            dataValue.decode(rd, 0xA0);
        }
        else 
        {
            entries = new Vector<GeneralName>();
            GeneralName.decodeSequence(rd, entries);
        }
    }
}
