package com.weltavex.core.base.model.parameter;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.helper.ParameterHelper;

import org.dom4j.Element;

public class DateParameter extends TimeParameter {
    private static final long serialVersionUID = 1L;

    public DateParameter(String id, String name, long value) {
        super(id, name, value);
    }

    /**
     * Protected so getCopy and subclasses can build an empty instance and fill it in afterwards.
     */
    protected DateParameter() {
        super();
    }

    /**
     * Create a new String representation of the date/time value
     * using the XML date format.
     * @return A String representation of the value
     */
    @Override
    public String getValueAsString() {
        return ISO8601FormatFactory.getInstance().getXmlDateFormat().format(timeValue);
    }

    @Override
    public Long parseToValue(String valueString) {
        return ParameterHelper.parseToDate(valueString);
    }



    public DateParameter getCopy() {
        DateParameter clone = new DateParameter();
        super.deepCopy(clone);

        clone.setValue(timeValue);
        return clone;
    }

    public Element toDom() {
        Element e = super.toDom();
        e.addAttribute("Type", "Date");
        e.addAttribute("Value", getValueAsString());
        return e;
    }

    /**
     * The missing-attribute exception is thrown inside the try, so it is caught along with any
     * parse failure. Both are rethrown as "rsp.xml.elementError" with the element's XML and the
     * original exception as cause. Unlike the map types, an empty Value is rejected here.
     */
    public DateParameter(Element e) {
        super.fromDom(e);
        try {
            String value = e.attributeValue("Value");
            if (value == null || value.isEmpty()) {
                throw new RSPException("Can't find required attribute with name: " + "Value" + " on element " + e.getName(), "rsp.xml.attributeRequired").addProperty("attributeName", "Value").addProperty("element", e.getName());
            }
            this.timeValue = parseToValue(value);
        } catch (Exception ex) {
            throw new RSPException("Error in XML Element:\n $element", "rsp.xml.elementError", "element", e.asXML(), ex);
        }
    }

    @Override
    public String getType() {
        return "Date";
    }

}
