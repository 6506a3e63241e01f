package com.weltavex.core.base.model.parameter;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.helper.ISO8601;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Element;

public class DateMapParameter extends AbstractParameter<Map<String, Long>> {
    private static final long serialVersionUID = 1L;

    /**
     * Every constructor leaves this non-null, but setValue stores whatever it is given, including
     * null.
     */
    protected Map<String, Long> dateMapValue;

    public DateMapParameter() {
        super();
        dateMapValue = new HashMap<>();
    }

    /**
     * A non-null map is kept by reference, not copied, so later changes the caller makes to it
     * show up in this parameter.
     */
    public DateMapParameter(String id, String name, Map<String, Long> value) {
        super(id, name);
        if (value == null) {
            dateMapValue = new HashMap<>();
        } else {
            this.dateMapValue = value;
        }
    }

    /**
     * Only an absent Value attribute throws; an empty one is allowed and gives an empty map.
     */
    public DateMapParameter(Element e) {
        super.fromDom(e);
        String value = e.attributeValue("Value");
        if (value == null) {
            throw new RSPException("Can't find required attribute with name: " + "Value" + " on element " + e.getName(), "rsp.xml.attributeRequired").addProperty("attributeName", "Value").addProperty("element", e.getName());
        }
        this.dateMapValue = parseToValue(value);
    }

    public Element toDom() {
        Element e = super.toDom();
        e.addAttribute("Type", "DateMap");
        e.addAttribute("Value", getValueAsString());
        return e;
    }

    public void setValue(Map<String, Long> value) {
        this.dateMapValue = value;
    }

    @Override
    public String getType() {
        return "DateMap";
    }

    /**
     * An empty string yields an empty map. An item with no value ("k" or "k=") is
     * parsed from "0". Only the text between the first and second "=" is used. A repeated key
     * keeps its last value.
     */
    @Override
    public Map<String, Long> parseToValue(String valueString) {
        Map<String, Long> dateMap = new HashMap<>();
        if (valueString.isEmpty()) {
            return dateMap;
        }
        // split drops trailing empty strings, so "a=1~#~" yields one item. An empty item between
        // separators, as in "a=1~#~~#~b=2", becomes key "" parsed from "0".
        String[] items = valueString.split("~#~");
        for (String item : items) {
            String[] pair = item.split("=");
            dateMap.put(pair[0], pair.length > 1 ? new ISO8601().parse(pair[1]) : new ISO8601().parse("0"));
        }
        return dateMap;
    }

    @Override
    public Map<String, Long> getValue() {
        return dateMapValue;
    }

    @Override
    public String getValueAsString() {
        StringBuilder dateMapValueStringBuilder = new StringBuilder();
        // HashMap iteration order is not fixed, so the same content can come out with its items in
        // a different order.
        for (String key : dateMapValue.keySet()) {
            if (dateMapValueStringBuilder.length() > 0) {
                dateMapValueStringBuilder.append("~#~");
            }
            Long date = dateMapValue.get(key);
            dateMapValueStringBuilder.append(key != null ? key : "");
            dateMapValueStringBuilder.append("=");
            dateMapValueStringBuilder.append((date != null) ? date.toString() : "");
        }
        return dateMapValueStringBuilder.toString();
    }

    public Parameter<Map<String, Long>> getCopy() {
        DateMapParameter clone = new DateMapParameter();
        super.deepCopy(clone);

        // A new HashMap, so puts and removes on the clone leave this parameter's map untouched.
        clone.setValue(new HashMap<>(this.dateMapValue));
        return clone;
    }

}
