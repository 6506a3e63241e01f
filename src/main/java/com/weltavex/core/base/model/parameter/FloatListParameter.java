package com.weltavex.core.base.model.parameter;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.helper.ParameterHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

public class FloatListParameter extends AbstractListParameter<List<Double>> {
    private static final long serialVersionUID = 1L;

    /**
     * Every constructor leaves this non-null, but setValue can replace it with null, which
     * getValueAsString and getCopy both handle.
     */
    protected List<Double> doubleListValue;

    private FloatListParameter() {
        super();
        doubleListValue = new ArrayList<>();
    }

    /**
     * A given list is kept by reference, so the caller and this parameter share it; null becomes
     * an empty list.
     */
    public FloatListParameter(String id, String name, List<Double> value) {
        super(id, name);
        if (value == null) {
            doubleListValue = new ArrayList<>();
        } else {
            this.doubleListValue = value;
        }
    }

    public FloatListParameter(Element e) {
        super.fromDom(e);
        String value = e.attributeValue("Value");
        // Only a missing attribute throws; an empty Value is handed to the parser.
        if (value == null) {
            throw new RSPException("Can't find required attribute with name: " + "Value" + " on element " + e.getName(), "rsp.xml.attributeRequired").addProperty("attributeName", "Value").addProperty("element", e.getName());
        }
        this.doubleListValue = parseToValue(value);
    }

    @Override
    public List<Double> parseToValue(String valueString) {
        return ParameterHelper.parseToFloatList(valueString);
    }

    public FloatListParameter getCopy() {
        FloatListParameter clone = new FloatListParameter();
        super.deepCopy(clone);

        // A new ArrayList, so edits to the clone's list do not touch this one; null stays null.
        clone.setValue(doubleListValue == null ? null : new ArrayList<>(doubleListValue));
        return clone;
    }

    public Element toDom() {
        Element e = super.toDom();
        e.addAttribute("Type", "FloatList");
        e.addAttribute("Value", getValueAsString());
        return e;
    }

    @Override
    public List<Double> getValue() {
        return doubleListValue;
    }

    @Override
    public String getValueAsString() {
        if (doubleListValue == null) {
            return "";
        }

        // An empty list never enters the loop and gives "". Each Double is appended through
        // String.valueOf, so [1.5, 2.0] gives "1.5,2.0" and a null entry is written as "null".
        StringBuilder doubleListValueStringBuilder = new StringBuilder();
        Iterator<Double> i = doubleListValue.iterator();
        while (i.hasNext()) {
            doubleListValueStringBuilder.append(i.next());
            if (i.hasNext()) {
                doubleListValueStringBuilder.append(",");
            }
        }
        return doubleListValueStringBuilder.toString();
    }

    @Override
    public void setValue(List<Double> value) {
        this.doubleListValue = value;
    }

    @Override
    public String getType() {
        return "FloatList";
    }
}
