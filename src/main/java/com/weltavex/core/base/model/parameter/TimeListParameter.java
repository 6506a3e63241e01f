/*
 * Holds a list of long time values as a parameter and writes it to XML as a comma-joined Value
 * attribute whose Type comes from getType. The string is read back through
 * ParameterHelper.parseToTimeList. The constructors replace a null list with an empty ArrayList,
 * while setValue stores any reference, including null. getCopy gives the copy its own list, so
 * edits to one list do not affect the other.
 */
package com.weltavex.core.base.model.parameter;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.helper.ParameterHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

public class TimeListParameter extends AbstractListParameter<List<Long>>
{
    private static final long serialVersionUID = 1L;
  
    protected List<Long> timeListValue = null;

    public TimeListParameter(String id, String name, List<Long> value)
    {
        super(id, name);
        if (value == null)
        {
            this.timeListValue = new ArrayList<Long>();
        }
        else
        {
            // Kept by reference, not copied.
            this.timeListValue = value;
        }

    }

    /**
     * This constructor is protected, so subclasses can start from an empty list.
     */
    protected TimeListParameter()
    {
        super();
        this.timeListValue = new ArrayList<Long>();
    }

    public List<Long> parseToValue(String value)
    {
        return ParameterHelper.parseToTimeList(value);
    }

    @Override
    public TimeListParameter getCopy()
    {
        TimeListParameter param = new TimeListParameter();
        super.deepCopy(param);
        // Long elements are immutable, so copying the list is enough to separate the copy fully.
        param.setValue(timeListValue == null ? null : new ArrayList<Long>(timeListValue));
        return param;

    }

    @SuppressWarnings("unchecked")
    @Override
    public Element toDom()
    {
        Element e = super.toDom();
        // Using getType keeps the XML Type in step with any subclass that overrides it.
        e.addAttribute("Type", getType());
        e.addAttribute("Value", getValueAsString());
        return e;
    }

    @SuppressWarnings("unchecked")
    public TimeListParameter(Element e)
    {
        super();
        super.fromDom(e);

        String val = e.attributeValue("Value");

        // An empty Value string is handed to the parser rather than rejected.
        if (val == null)
        {
            throw new RSPException("Can't find required attribute with name: Value on element " + e.getName(),
                    "rsp.xml.attributeRequired").addProperty("attributeName", "Value").addProperty("element",
                    e.getName());
        }
        else
        {
            this.timeListValue = parseToValue(val);
        }
    }

    @Override
    public List<Long> getValue()
    {
        return this.timeListValue;
    }

    @Override
    public String getValueAsString()
    {
        // For example, [100, 200] gives "100,200", [5] gives "5", and a null or empty list gives
        // "".
        if (this.timeListValue == null || this.timeListValue.size() == 0)
        {
            return "";
        }
        else if (this.timeListValue.size() == 1)
        {
            return Long.toString(this.timeListValue.get(0));
        }
        else
        {
            StringBuilder builder = new StringBuilder();
            Iterator<Long> it = this.timeListValue.iterator();
            while (it.hasNext())
            {
                builder.append(it.next());
                if (it.hasNext())
                {
                    builder.append(",");
                }
            }
            return builder.toString();
        }
    }
    
    @Override
    public void setValue(List<Long> value)
    {
        this.timeListValue = value;
    }

    @Override
    public String getType()
    {
        return "TimeList";
    }

}
