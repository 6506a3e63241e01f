/*
 * Holds a map from string keys to long values as a parameter and writes it to XML as one Value
 * attribute with Type TimeMap. Each entry is encoded as key=number, and entries are joined by ~#~.
 * parseToValue splits that back apart and parses each number with Long.parseLong. The constructors
 * replace a null map with an empty HashMap, while setValue stores any reference. getCopy gives the
 * copy its own HashMap.
 */
package com.weltavex.core.base.model.parameter;

import com.weltavex.core.base.exception.RSPException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Element;

public class TimeMapParameter extends AbstractParameter<Map<String, Long>>
{
    private static final long serialVersionUID = 1L;
    protected Map<String, Long> timeMapValue = null;

    public TimeMapParameter(String id, String name, Map<String, Long> value)
    {
        super(id, name);
        if (value == null)
        {
            this.timeMapValue = new HashMap<String, Long>();
        }
        else
        {
            // Kept by reference, not copied.
            this.timeMapValue = value;
        }
    }

    public TimeMapParameter()
    {
        super();
        this.timeMapValue = new HashMap<String, Long>();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Element toDom()
    {
        Element e = super.toDom();
        e.addAttribute("Type", "TimeMap");
        e.addAttribute("Value", getValueAsString());
        return e;
    }

    @SuppressWarnings("unchecked")
    public TimeMapParameter(Element e)
    {
        super();
        super.fromDom(e);
        String val = e.attributeValue("Value");

        // An empty Value string is allowed; it parses to an empty map through the early return in
        // parseToValue.
        if (val == null)
        {
            throw new RSPException("Can't find required attribute with name: Value on element " + e.getName(),
                    "rsp.xml.attributeRequired").addProperty("attributeName", "Value").addProperty("element",
                    e.getName());
        }
        else
        {
            this.timeMapValue = parseToValue(val);
        }

    }
    
    @Override
    public void setValue(Map<String, Long> value)
    {
        this.timeMapValue = value;
    }

  
    @Override
    public String getType()
    {
        return "TimeMap";
    }
    
    /**
     * 
     * @param value
     *            the string value of a parameter
     * @return the semantic value which is a map
     */
    public Map<String, Long> parseToValue(String value)
    {
        Map<String, Long> map = new HashMap<String, Long>();
        // This return is needed because "".split gives one empty tuple, which the loop would
        // otherwise store as an "" key mapped to 0.
        if (value.length() == 0)
        {
            return map;
        }
        String[] tuples = value.split("~#~");
        for (String tuple : tuples)
        {
            // For example, "a=5~#~b" gives {a=5, b=0}. "b=" also gives 0, because split drops
            // trailing empty strings. A non-numeric number makes Long.parseLong throw
            // NumberFormatException.
            String[] pair = tuple.split("=");
            
            Long val = 0L;
            if (pair.length > 1)
            {
                val = Long.parseLong(pair[1]);
            }
            
            map.put(pair[0], val);
        }
        return map;
    }
  
    @Override
    public Map<String, Long> getValue()
    {
        return this.timeMapValue;
    }

    @Override
    public String getValueAsString()
    {
        // For example, {a=5, b=null} gives "a=5~#~b=", in key iteration order; the empty number
        // written for a null value is read back by parseToValue as 0.
        StringBuilder builder = new StringBuilder();
        Iterator<String> it = this.timeMapValue.keySet().iterator();
        
        while (it.hasNext())
        {
            if (builder.length() > 0)
            {
                builder.append("~#~");
            }
            
            String key = it.next();
            
            Long value = this.timeMapValue.get(key);
            
            builder.append(key != null ? key : "");
            builder.append("=");
            builder.append(value != null ? value.toString() : "");
        }
        
        return builder.toString();
    }
    
   

    @Override
    public Parameter<Map<String, Long>> getCopy()
    {
        TimeMapParameter param = new TimeMapParameter();
        super.deepCopy(param);
        // Long values are immutable, so a new HashMap is enough to separate the copy.
        param.setValue(new HashMap<String, Long>(this.timeMapValue));
        return param;
    }

}
