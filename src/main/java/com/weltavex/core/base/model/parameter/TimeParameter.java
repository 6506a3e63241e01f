/*
 * Wraps a single long time value as a parameter and writes it to XML as a base-10 Value attribute
 * with Type Time. The value is read back through ParameterHelper.parseToTime. The superclass
 * copies, writes and reads the common fields, and this class adds only the value.
 */
package com.weltavex.core.base.model.parameter;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.helper.ParameterHelper;

import org.dom4j.Element;

public class TimeParameter extends AbstractParameter<Long>
{
    private static final long serialVersionUID = 1L;
    /**
     * The value is stored as a primitive, so setValue(null) throws a NullPointerException on
     * unboxing.
     */
    protected long timeValue = 0L;

    public TimeParameter(String id, String name, long time)
    {
        super(id, name);
        this.timeValue = time;
    }

    /**
     * This constructor is protected and leaves timeValue at 0 until it is set; getCopy uses it and
     * sets the value right after.
     */
    protected TimeParameter()
    {
        super();
    }

    @Override
    public Long getValue()
    {
        return timeValue;
    }

    @Override
    public String getValueAsString()
    {
        return Long.toString(timeValue, 10);
    }

    @Override
    public Long parseToValue(String value)
    {
        return ParameterHelper.parseToTime(value);
    }

    @Override
    public void setValue(Long time)
    {
        this.timeValue = time;
    }

    @Override
    public TimeParameter getCopy()
    {
        TimeParameter param = new TimeParameter();
        super.deepCopy(param);
        param.setValue(this.timeValue);
        return param;

    }

    @SuppressWarnings("unchecked")
    @Override
    public Element toDom()
    {
        Element e = super.toDom();
        e.addAttribute("Type", "Time");
        e.addAttribute("Value", getValueAsString());
        return e;
    }

    /**
     * Any failure inside the try, including the RSPException for a missing Value, is rewrapped as
     * an elementError that carries the element's XML. An empty Value counts as missing.
     */
    @SuppressWarnings("unchecked")
    public TimeParameter(Element e)
    {
        super();
        super.fromDom(e);

        try
        {
            String val = e.attributeValue("Value");
            if (val == null || val.isEmpty())
            {
                throw new RSPException("Can't find required attribute with name: Value on element " + e.getName(),
                        "rsp.xml.attributeRequired").addProperty("attributeName", "Value").addProperty("element",
                        e.getName());
            }
            else
            {
                this.timeValue = parseToValue(val);
            }
        }
        catch (Exception ex)
        {
            throw new RSPException("Error in XML Element:\n $element", "rsp.xml.elementError", "element", e.asXML(),
                    ex);
        }
    }

    @Override
    public String getType()
    {
        return "Time";
    }

}
