package com.weltavex.core.base.model.parameter;

import com.weltavex.core.base.exception.RSPException;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Element;

public class IntegerMapParameter extends AbstractParameter<Map<String, Integer>> {
    private static final long serialVersionUID = 1L;

    protected Map<String, Integer> integerMapValue;

    public IntegerMapParameter() {
        super();
        integerMapValue = new HashMap<>();
    }

    /**
     * A non-null map is kept by reference, so later outside changes show up here; null becomes an
     * empty map.
     */
    public IntegerMapParameter(String id, String name, Map<String, Integer> value) {
        super(id, name);
        if (value == null) {
            integerMapValue = new HashMap<>();
        } else {
            this.integerMapValue = value;
        }
    }

    /**
     * An empty Value attribute is accepted and gives an empty map; only an absent one throws.
     */
    public IntegerMapParameter(Element e) {
        super.fromDom(e);
        String value = e.attributeValue("Value");
        if (value == null) {
            throw new RSPException("Can't find required attribute with name: " + "Value" + " on element " + e.getName(), "rsp.xml.attributeRequired").addProperty("attributeName", "Value").addProperty("element", e.getName());
        }
        this.integerMapValue = parseToValue(value);
    }

    public Element toDom() {
        Element e = super.toDom();
        e.addAttribute("Type", "IntegerMap");
        e.addAttribute("Value", getValueAsString());
        return e;
    }

    public void setValue(Map<String, Integer> value) {
        this.integerMapValue = value;
    }

    @Override
    public String getType() {
        return "IntegerMap";
    }

    /**
     * Example: "a=7~#~b" gives {a=7, b=0}. An empty string gives an empty map. For a repeated key, the
     * last one wins.
     */
    @Override
    public Map<String, Integer> parseToValue(String valueString) {
        Map<String, Integer> integerMap = new HashMap<>();
        if (valueString.isEmpty()) {
            return integerMap;
        }
        String[] items = valueString.split("~#~");
        for (String item : items) {
            Integer value = 0;
            // Trailing empty strings are dropped by split, so "b=" yields ["b"] and keeps 0. "=3"
            // gives the key "", and in "a=1=2" only "1" is read.
            String[] pair = item.split("=");
            if (pair.length > 1) {
                // Text that is not a valid int, including values beyond the int range, throws
                // NumberFormatException out of the Element constructor.
                value = Integer.parseInt(pair[1]);
            }
            integerMap.put(pair[0], value);
        }
        return integerMap;
    }

    @Override
    public Map<String, Integer> getValue() {
        return integerMapValue;
    }

    @Override
    public String getValueAsString() {
        StringBuilder integerMapValueStringBuilder = new StringBuilder();
        // HashMap iteration decides the item order, which is not fixed for equal maps.
        for (String key : integerMapValue.keySet()) {
            if (integerMapValueStringBuilder.length() > 0) {
                integerMapValueStringBuilder.append("~#~");
            }
            Integer duration = integerMapValue.get(key);
            integerMapValueStringBuilder.append(key != null ? key : "");
            integerMapValueStringBuilder.append("=");
            // A null value is written as "a=", which parseToValue reads back as 0 rather than
            // null.
            integerMapValueStringBuilder.append((duration != null) ? duration.toString() : "");
        }
        return integerMapValueStringBuilder.toString();
    }

    public Parameter<Map<String, Integer>> getCopy() {
        IntegerMapParameter clone = new IntegerMapParameter();
        super.deepCopy(clone);

        // Copying into a new HashMap keeps puts and removes on the clone away from this map.
        clone.setValue(new HashMap<>(this.integerMapValue));
        return clone;
    }
}
