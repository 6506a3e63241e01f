package com.weltavex.core.base.model.parameter;

import com.weltavex.core.base.exception.RSPException;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Element;

public class FloatMapParameter extends AbstractParameter<Map<String, Double>> {
    private static final long serialVersionUID = 1L;

    protected Map<String, Double> floatMapValue;

    public FloatMapParameter() {
        super();
        floatMapValue = new HashMap<>();
    }

    /**
     * A non-null map is kept by reference, not copied; null is replaced by an empty map.
     */
    public FloatMapParameter(String id, String name, Map<String, Double> value) {
        super(id, name);
        if (value == null) {
            floatMapValue = new HashMap<>();
        } else {
            this.floatMapValue = value;
        }
    }

    /**
     * An empty Value gives an empty map; only an absent attribute throws.
     */
    public FloatMapParameter(Element e) {
        super.fromDom(e);
        String value = e.attributeValue("Value");
        if (value == null) {
            throw new RSPException("Can't find required attribute with name: " + "Value" + " on element " + e.getName(), "rsp.xml.attributeRequired").addProperty("attributeName", "Value").addProperty("element", e.getName());
        }
        this.floatMapValue = parseToValue(value);
    }

    public Element toDom() {
        Element e = super.toDom();
        e.addAttribute("Type", "FloatMap");
        e.addAttribute("Value", getValueAsString());
        return e;
    }

    public void setValue(Map<String, Double> value) {
        this.floatMapValue = value;
    }

    @Override
    public String getType() {
        return "FloatMap";
    }

    /**
     * Example: "x=1.5~#~y" gives {x=1.5, y=0.0}. An empty string gives an empty map. For a repeated
     * key, the last one wins.
     */
    @Override
    public Map<String, Double> parseToValue(String valueString) {
        Map<String, Double> floatMap = new HashMap<>();
        if (valueString.isEmpty()) {
            return floatMap;
        }
        String[] items = valueString.split("~#~");
        for (String item : items) {
            Double value = 0.0;
            // "x=" is split to ["x"] because trailing empty strings are dropped, so it keeps 0.0.
            // An item "=2.5" gives the key "", and in "x=1=2" only "1" is read.
            String[] pair = item.split("=");
            if (pair.length > 1) {
                // An unparsable value throws NumberFormatException straight out of the Element
                // constructor.
                value = Double.parseDouble(pair[1]);
            }
            floatMap.put(pair[0], value);
        }
        return floatMap;
    }

    @Override
    public Map<String, Double> getValue() {
        return floatMapValue;
    }

    @Override
    public String getValueAsString() {
        StringBuilder floatMapValueStringBuilder = new StringBuilder();
        // HashMap order is not fixed, so {x=1.5, y=0.0} may be written as "x=1.5~#~y=0.0" or with
        // the items reversed.
        for (String key : floatMapValue.keySet()) {
            if (floatMapValueStringBuilder.length() > 0) {
                floatMapValueStringBuilder.append("~#~");
            }
            Double duration = floatMapValue.get(key);
            floatMapValueStringBuilder.append(key != null ? key : "");
            floatMapValueStringBuilder.append("=");
            // A null value is written as "x=", which parseToValue turns back into 0.0.
            floatMapValueStringBuilder.append((duration != null) ? duration.toString() : "");
        }
        return floatMapValueStringBuilder.toString();
    }

    public Parameter<Map<String, Double>> getCopy() {
        FloatMapParameter clone = new FloatMapParameter();
        super.deepCopy(clone);

        // A new HashMap, so changes to the clone's entries stay out of this map.
        clone.setValue(new HashMap<>(this.floatMapValue));
        return clone;
    }
}
