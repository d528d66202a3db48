package BelviLin;

import java.util.Hashtable;

class TextMessage extends AmqpOutcomeBase{
    public TextMessage(){
        setDescriptor(descriptor(29L));
        setFormat(192);
    }

    public TextMessage(String name, String description){
        this();
        setName(name);
        setDescription(description);
    }

    public String getName(){
        return readName(field(0), null);
    }

    public String getDescription(){
        return readText(field(1), "");
    }

    public Hashtable getHeaders(){
        return readMap(field(2));
    }

    public boolean isEnabled(){
        return isPresent(1);
    }

    public boolean isHidden(){
        return isPresent(2);
    }

    public void setName(String value){
        setField(nameValue(value), 0);
    }

    public void setDescription(String value){
        setField(textValue(value), 1);
    }

    public static TextMessage wrap(AmqpOutcomeBase value){
        if (value == null || value.isNull())
            return null;
        TextMessage result = new TextMessage();
        result.copyFrom(value);
        return result;
    }
}
