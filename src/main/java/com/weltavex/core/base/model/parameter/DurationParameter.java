package com.weltavex.core.base.model.parameter;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.helper.ParameterHelper;

import org.dom4j.Element;

public class DurationParameter extends TimeParameter {
    private static final long serialVersionUID = 1L;

    public DurationParameter(String id, String name, long value) {
        super(id, name, value);
    }

    /**
     * Private, so only getCopy creates an instance this way before copying the base fields and
     * value.
     */
    private DurationParameter() {
        super();
    }

    /**
     * @inheritDoc
     * @return the Duration as ISO8601 formatted String
     */
    @Override
    public String getValueAsString() {
        return ISO8601FormatFactory.getInstance().getXmlDurationFormat().format(timeValue);
    }

    @Override
    public Long parseToValue(String valueString) {
        return ParameterHelper.parseToDuration(valueString);
    }



    public DurationParameter getCopy() {
        DurationParameter clone = new DurationParameter();
        super.deepCopy(clone);

        clone.setValue(timeValue);
        return clone;
    }

    public Element toDom() {
        Element e = super.toDom();
        e.addAttribute("Type", "Duration");
        e.addAttribute("Value", getValueAsString());
        return e;
    }

    /**
     * The missing-or-empty check sits inside the try, so that case and any parse error both end up
     * as "rsp.xml.elementError". The thrown exception carries the element XML and keeps the
     * original exception as cause.
     */
    public DurationParameter(Element e) {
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
        return "Duration";
    }

}
