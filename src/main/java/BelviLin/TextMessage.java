/*
 * A composite value with descriptor 29 and format code 192 that holds a name in field 0, a
 * description in field 1 and a header map in field 2. wrap copies an existing outcome into this
 * type, and returns null when the source is null or reports isNull.
 */
package BelviLin;

import java.util.Hashtable;

class TextMessage extends AmqpOutcomeBase{
    public TextMessage(){
        setDescriptor(makeULong(29L));
        setFormatCode(192);
    }

    public TextMessage(String name, String description){
        this();
        setName(name);
        setDescription(description);
    }

    public String getName(){
        // The name reads as null when field 0 is absent, while the description defaults to "".
        return readText(getField(0), null);
    }

    public String getDescription(){
        return readText(getField(1), "");
    }

    public Hashtable getHeaders(){
        return readMap(getField(2));
    }

    /**
     * isEnabled reports whether field 1, the description slot, is present, and isHidden whether
     * field 2, the header slot, is present.
     */
    public boolean isEnabled(){
        return hasField(1);
    }

    public boolean isHidden(){
        return hasField(2);
    }

    public void setName(String value){
        setField(nameValue(value), 0);
    }

    public void setDescription(String value){
        setField(encodeString(value), 1);
    }

    public static TextMessage wrap(AmqpOutcomeBase value){
        if (value == null || value.isNull())
            return null;
        TextMessage result = new TextMessage();
        result.copyFrom(value);
        return result;
    }
}
