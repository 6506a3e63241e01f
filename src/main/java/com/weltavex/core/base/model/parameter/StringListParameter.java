/*
 * Holds a list of strings as a parameter and writes it to XML as a single comma-joined Value
 * attribute with Type StringList. The string is read back through
 * ParameterHelper.parseToStringList. The constructors replace a null list with an empty ArrayList,
 * while setValue stores whatever it is given, including null. getCopy gives the copy its own
 * ArrayList, so later edits to either list do not reach the other.
 */
package com.weltavex.core.base.model.parameter;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.helper.ParameterHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

public class StringListParameter extends AbstractListParameter<List<String>>
{
    private static final long serialVersionUID = 1L;
    protected List<String> stringListValue = null;

    public StringListParameter(String id, String name, List<String> value)
    {
        super(id, name);
        if (value == null)
        {
            this.stringListValue = new ArrayList<String>();
        }
        else
        {
            // The given list is kept by reference, not copied, so outside changes to it show up in
            // this parameter.
            this.stringListValue = value;
        }

    }

    public StringListParameter()
    {
        super();
        this.stringListValue = new ArrayList<String>();
    }

    public List<String> parseToValue(String value)
    {
        return ParameterHelper.parseToStringList(value);
    }

    @Override
    public StringListParameter getCopy()
    {
        StringListParameter param = new StringListParameter();
        super.deepCopy(param);
        // A fresh ArrayList keeps the copy independent of this parameter's list; a null list stays
        // null.
        param.setValue(this.stringListValue == null ? null : new ArrayList<String>(this.stringListValue));
        return param;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Element toDom()
    {
        Element e = super.toDom();
        e.addAttribute("Type", "StringList");
        e.addAttribute("Value", getValueAsString());

        return e;
    }

    @SuppressWarnings("unchecked")
    public StringListParameter(Element e)
    {
        super();
        super.fromDom(e);
        String val = e.attributeValue("Value");

        // Only a missing attribute is rejected here; an empty Value string goes on to the parser.
        if (val == null)
        {
            throw new RSPException("Can't find required attribute with name: Value on element " + e.getName(),
                    "rsp.xml.attributeRequired").addProperty("attributeName", "Value").addProperty("element",
                    e.getName());
        }
        else
        {
            this.stringListValue = parseToValue(val);
        }

    }

    @Override
    public List<String> getValue()
    {
        return this.stringListValue;
    }

    @Override
    public String getValueAsString()
    {
        // For example, ["a","b","c"] gives "a,b,c", ["a"] gives "a", and an empty or null list
        // gives "".
        if (this.stringListValue == null || this.stringListValue.size() == 0)
        {
            return "";
        }
        else if (this.stringListValue.size() == 1)
        {
            return this.stringListValue.get(0);
        }
        else
        {
            StringBuilder builder = new StringBuilder();
            Iterator<String> it = this.stringListValue.iterator();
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
    public void setValue(List<String> value)
    {
        // Stored by reference; null is accepted here, and getValueAsString then returns "".
        this.stringListValue = value;

    }

    @Override
    public String getType()
    {
        return "StringList";
    }

}
