package com.weltavex.core.base.model.parameter;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.helper.ParameterHelper;

import org.dom4j.Element;

public class IntegerParameter extends AbstractParameter<Integer>
{
    private static final long serialVersionUID = 1L;
    /**
     * The value is stored as a primitive, so getValue boxes it on each call and setValue unboxes;
     * passing null to setValue therefore throws a NullPointerException on unboxing.
     */
    protected int intValue = 0;

    public IntegerParameter(String id, String name, int intValue)
    {
        super(id, name);
        this.intValue = intValue;
    }

    /**
     * Only getCopy uses this constructor, and it sets the value right after.
     */
    private IntegerParameter()
    {
        super();
    }

    @Override
    public Integer getValue()
    {
        return intValue;
    }

    @Override
    public String getValueAsString()
    {
        return Integer.toString(intValue, 10);
    }

    @Override
    public Integer parseToValue(String val)
    {
        return ParameterHelper.parseToInteger(val);
    }

    @Override
    public void setValue(Integer value)
    {
        this.intValue = value;
    }

    @Override
    public IntegerParameter getCopy()
    {
        IntegerParameter param = new IntegerParameter();
        // The superclass fields are copied into the new instance before the value is set on it.
        super.deepCopy(param);
        param.setValue(this.intValue);
        return param;

    }

    @SuppressWarnings("unchecked")
    @Override
    public Element toDom()
    {
        Element e = super.toDom();
        e.addAttribute("Type", "Integer");
        e.addAttribute("Value", getValueAsString());
        return e;
    }

    /**
     * Reads the base fields through fromDom first, then requires a non-empty Value attribute; an
     * empty string counts as missing. Any exception inside the try, including the
     * missing-attribute RSPException itself and any parse failure, is rewrapped as an elementError
     * RSPException that carries the element's XML.
     */
    @SuppressWarnings("unchecked")
    public IntegerParameter(Element e)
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
                this.intValue = parseToValue(val);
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
        return "Integer";
    }

}
