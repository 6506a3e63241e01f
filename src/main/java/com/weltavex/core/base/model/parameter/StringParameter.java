/*
 * Holds a single string value capped at MAX_SIZE characters and writes it to XML as a Value
 * attribute with Type String. Every way a value comes in is checked for length: the value
 * constructor, setValue and the XML constructor. The value constructor and setValue also refuse
 * null, and the XML constructor refuses a missing attribute. parseToValue returns its input
 * unchanged, so the string form and the value are the same.
 */
package com.weltavex.core.base.model.parameter;

import com.weltavex.core.base.exception.RSPException;

import org.dom4j.Element;

public class StringParameter extends AbstractParameter<String>
{
    private static final long serialVersionUID = 1L;

    /**
     * Values longer than 999999 characters are rejected; a string of exactly 999999 passes,
     * because the checks use greater-than.
     */
    private static final int MAX_SIZE = 999999;
    
    protected String stringValue;

    public StringParameter(String id, String name, String value)
    {
        super(id, name);
        if (value == null)
        {
            throw new RSPException("Field $fieldName of $className is null.", "datamodel.nullPointer", "fieldName", "value")
                    .addProperty("className", StringParameter.class.getName());
        }
        
        if (value.length() > MAX_SIZE)
        {
            // This check reports the id as the locator, whereas setValue reports getLocator().
            throw new RSPException("StringParameter $locator has an illegal length for its value. Expected is less than "+ MAX_SIZE + ", actual is $length", "datamodel.parameter.string.toolong",
                    "locator", getId(), "length", Integer.toString(value.length()));
        }
        this.stringValue = value;
    }

    /**
     * Leaves stringValue null; only getCopy uses this constructor, and it sets the value right
     * after.
     */
    private StringParameter()
    {
        super();
    }

    @Override
    public String getValue()
    {
        
        return this.stringValue;

    }

    @Override
    public String getValueAsString()
    {
        return this.stringValue;
    }

    
    @Override
    public String parseToValue(String value)
    {
        return value;
    }
    
    @Override
    public void setValue(String value)
    {
        // Null is refused with a datamodel.nullPointer error rather than stored.
        if (value != null)
        {
            if (value.length() > MAX_SIZE)
            {
                throw new RSPException("StringParameter $locator has an illegal length for its value. Expected is less than "+ MAX_SIZE + ", actual is $length", "datamodel.parameter.string.toolong",
                        "locator", getLocator().toString(), "length", Integer.toString(value.length()));
            }
            this.stringValue = value;
        }
        else
        {
            throw new RSPException("Field $fieldName of $className is null.", "datamodel.nullPointer", "fieldName", "value")
                    .addProperty("className", StringParameter.class.getName());
        }
    }

    @Override
    public StringParameter getCopy()
    {
        StringParameter param = new StringParameter();
        super.deepCopy(param);
        // Going through setValue runs the null and length checks again on the copied value.
        param.setValue(this.stringValue);
        return param;

    }

    @SuppressWarnings("unchecked")
    @Override
    public Element toDom()
    {
        Element e = super.toDom();
        e.addAttribute("Type", "String");
        e.addAttribute("Value", getValueAsString());
        return e;
    }

    @SuppressWarnings("unchecked")
    public StringParameter(Element e)
    {
        super();
        super.fromDom(e);

        String val = e.attributeValue("Value");
        
        // An empty Value attribute is allowed and gives an empty string; only a missing one is
        // rejected.
        if (val == null)
        {
            throw new RSPException("Can't find required attribute with name: Value on element " + e.getName(),
                    "rsp.xml.attributeRequired").addProperty("attributeName", "Value").addProperty("element",
                    e.getName());
        }
        else
        {
            if (val.length() > MAX_SIZE)
            {
                throw new RSPException("StringParameter $locator has an illegal length for its value. Expected is less than "+ MAX_SIZE + ", actual is $length", "datamodel.parameter.string.toolong",
                        "locator", getId(), "length", Integer.toString(val.length()));
            }

            this.stringValue = val;
        }

    }

    @Override
    public String getType()
    {
        return "String";
    }



}
