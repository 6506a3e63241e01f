/*
 * Holds a String-to-String map as a parameter and writes it to XML as one Value attribute with
 * Type StringMap. Each entry is encoded as key=value, and entries are joined by the separator ~#~;
 * parseToValue reverses that. The constructors replace a null map with an empty HashMap, but
 * setValue stores any reference, including null. Entries are written in the order the map's key
 * set iterates.
 */
package com.weltavex.core.base.model.parameter;

import com.weltavex.core.base.exception.RSPException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Element;

public class StringMapParameter extends AbstractParameter<Map<String, String>>
{
    private static final long serialVersionUID = 1L;
    protected Map<String, String> stringMapValue = null;

    public StringMapParameter(String id, String name, Map<String, String> value)
    {
        super(id, name);
        if (value == null)
        {
            this.stringMapValue = new HashMap<String, String>();
        }
        else
        {
            // Kept by reference, not copied, so later outside edits to the map change this
            // parameter.
            this.stringMapValue = value;
        }
    }

    public StringMapParameter()
    {
        super();
        this.stringMapValue = new HashMap<String, String>();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Element toDom()
    {
        Element e = super.toDom();
        e.addAttribute("Type", "StringMap");
        e.addAttribute("Value", getValueAsString());
        return e;
    }

    @SuppressWarnings("unchecked")
    public StringMapParameter(Element e)
    {
        super();
        super.fromDom(e);
        String val = e.attributeValue("Value");

        // An empty Value string is accepted and parses to an empty map, because parseToValue skips
        // empty tuples.
        if (val == null)
        {
            throw new RSPException("Can't find required attribute with name: Value on element " + e.getName(),
                    "rsp.xml.attributeRequired").addProperty("attributeName", "Value").addProperty("element",
                    e.getName());
        }
        else
        {
            this.stringMapValue = parseToValue(val);
        }

    }
    
    @Override
    public void setValue(Map<String, String> value)
    {
        this.stringMapValue = value;
    }

  
    @Override
    public String getType()
    {
        return "StringMap";
    }
    
    /**
     * 
     * @param value
     *            the string value of a parameter
     * @return the semantic value which is a map
     */
    public Map<String, String> parseToValue(String value)
    {
        Map<String, String> map = new HashMap<String, String>();
        // For example, "a=1~#~b=~#~c" gives {a=1, b="", c=""}. The split limit of 2 keeps any
        // further "=" inside the value, so "k=x=y" maps k to "x=y". Empty tuples, such as those
        // from a doubled separator, are skipped.
        String[] tuples = value.split("~#~");
        for (String tuple : tuples)
        {
            if (tuple.length() == 0)
            {
                continue;
            }
            String[] pair = tuple.split("=", 2);
            map.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        return map;
    }
  
    @Override
    public Map<String, String> getValue()
    {
        return this.stringMapValue;
    }

    @Override
    public String getValueAsString()
    {
        // For example, {a=1, b=null} gives "a=1~#~b=", in key iteration order; a null key or value
        // is written as an empty string.
        StringBuilder builder = new StringBuilder();
        Iterator<String> it = this.stringMapValue.keySet().iterator();
        
        while (it.hasNext())
        {
            // The separator goes before every entry but the first, so the result never starts or
            // ends with ~#~.
            if (builder.length() > 0)
            {
                builder.append("~#~");
            }
            
            String key = it.next();
            
            String value = this.stringMapValue.get(key);
            
            builder.append(key != null ? key : "");
            builder.append("=");
            builder.append(value != null ? value : "");
        }
        
        return builder.toString();
    }
    
   

    @Override
    public Parameter<Map<String, String>> getCopy()
    {
        StringMapParameter param = new StringMapParameter();
        super.deepCopy(param);
        // The copy gets its own HashMap, so adding or removing entries does not reach this
        // parameter; the keys and values themselves are shared Strings.
        param.setValue(new HashMap<String, String>(this.stringMapValue));
        return param;
    }

}
