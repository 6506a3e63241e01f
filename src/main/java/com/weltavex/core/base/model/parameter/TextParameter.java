/*
 * Holds a longer text value, capped at MAX_SIZE characters, and writes it into the XML element's
 * body as a CDATA section with Type Text; the other parameters use a Value attribute instead.
 * Reading takes the element's text. The constructors and setValue all check the length.
 * parseToValue returns its input unchanged.
 */
package com.weltavex.core.base.model.parameter;

import com.weltavex.core.base.exception.RSPException;

import org.dom4j.Element;

public class TextParameter extends AbstractParameter<String>
{
    private static final long serialVersionUID = 1L;

    /**
     * The limit is 20000 characters; exactly 20000 is accepted, because the checks use
     * greater-than.
     */
    private static final int MAX_SIZE = 20000;
    
    protected String textValue;

    public TextParameter(String id, String name, String value)
    {
        super(id, name);
        if (value.length() > MAX_SIZE)
        {
            // Here the locator in the error is the raw id argument.
            throw new RSPException("TextParameter $locator has an illegal length for its value. Expected is less than "+MAX_SIZE+", actual is $length", "datamodel.parameter.text.toolong",
                    "locator", id, "length", Integer.toString(value.length()));
        }
        
        this.textValue = value;
    }

    /**
     * Only getCopy uses this constructor, and it sets the value right after.
     */
    private TextParameter()
    {
        super();
    }

    @Override
    public String getValue()
    {
        
        return this.textValue;

    }

    @Override
    public String getValueAsString()
    {
        return this.textValue;
    }

    
    @Override
    public String parseToValue(String value)
    {
        return value;
    }
    
    @Override
    public void setValue(String value)
    {
        if (value.length() > MAX_SIZE)
        {
            throw new RSPException("TextParameter $locator has an illegal length for its value. Expected is less than "+ MAX_SIZE + ", actual is $length", "datamodel.parameter.text.toolong",
                    "locator", getLocator().toString(), "length", Integer.toString(value.length()));
        }
        this.textValue = value;
    }

    @Override
    public TextParameter getCopy()
    {
        TextParameter param = new TextParameter();
        super.deepCopy(param);
        // Going through setValue checks the length again on the copy.
        param.setValue(this.textValue);
        return param;

    }

    @SuppressWarnings("unchecked")
    @Override
    public Element toDom()
    {
        Element e = super.toDom();
        e.addAttribute("Type", "Text");
        // A CDATA section lets the text hold characters such as < and & without escaping them.
        e.addCDATA(textValue);
        return e;
    }

    @SuppressWarnings("unchecked")
    public TextParameter(Element e)
    {
        super();
        super.fromDom(e);

        this.textValue = e.getText();

        
        if (this.textValue == null)
        {
            throw new RSPException("Can't find required attribute with name: Value on element " + e.getName(),
                    "rsp.xml.attributeRequired").addProperty("attributeName", "Value").addProperty("element",
                    e.getName());
        }
        else if (this.textValue.length() > MAX_SIZE)
        {
            throw new RSPException("TextParameter $locator has an illegal length for its value. Expected is less than "+MAX_SIZE+", actual is $length", "datamodel.parameter.text.toolong",
                    "locator", getId(), "length", Integer.toString(textValue.length()));
        }

    }

    @Override
    public String getType()
    {
        return "Text";
    }

}
