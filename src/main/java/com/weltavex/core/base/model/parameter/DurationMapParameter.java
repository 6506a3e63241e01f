package com.weltavex.core.base.model.parameter;

import com.weltavex.core.base.exception.RSPException;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Element;

public class DurationMapParameter extends AbstractParameter<Map<String, Long>> {
    private static final long serialVersionUID = 1L;

    protected Map<String, Long> durationMapValue;

    public DurationMapParameter() {
        super();
        durationMapValue = new HashMap<>();
    }

    /**
     * A non-null map is stored by reference, not copied; null is replaced by an empty map.
     */
    public DurationMapParameter(String id, String name, Map<String, Long> value) {
        super(id, name);
        if (value == null) {
            durationMapValue = new HashMap<>();
        } else {
            this.durationMapValue = value;
        }
    }

    /**
     * An empty Value attribute is accepted and yields an empty map; only an absent one throws.
     */
    public DurationMapParameter(Element e) {
        super.fromDom(e);
        String value = e.attributeValue("Value");
        if (value == null) {
            throw new RSPException("Can't find required attribute with name: " + "Value" + " on element " + e.getName(), "rsp.xml.attributeRequired").addProperty("attributeName", "Value").addProperty("element", e.getName());
        }
        this.durationMapValue = parseToValue(value);
    }

    public Element toDom() {
        Element e = super.toDom();
        e.addAttribute("Type", "DurationMap");
        e.addAttribute("Value", getValueAsString());
        return e;
    }

    public void setValue(Map<String, Long> value) {
        this.durationMapValue = value;
    }

    @Override
    public String getType() {
        return "DurationMap";
    }

    /**
     * Example: "a=5~#~b" gives {a=5, b=0}. An empty string gives an empty map. For a repeated key, the
     * last one wins.
     */
    @Override
    public Map<String, Long> parseToValue(String valueString) {
        Map<String, Long> durationMap = new HashMap<>();
        if (valueString.isEmpty()) {
            return durationMap;
        }
        String[] items = valueString.split("~#~");
        for (String item : items) {
            Long value = 0L;
            // Because split drops trailing empty strings, "k=" becomes just ["k"] and keeps 0. In
            // "k=1=2" only "1" is read, and "=5" gives the key "".
            String[] pair = item.split("=");
            if (pair.length > 1) {
                // A non-numeric value throws NumberFormatException, which the Element constructor
                // does not catch or wrap.
                value = Long.parseLong(pair[1]);
            }
            durationMap.put(pair[0], value);
        }
        return durationMap;
    }

    @Override
    public Map<String, Long> getValue() {
        return durationMapValue;
    }

    @Override
    public String getValueAsString() {
        StringBuilder durationMapValueStringBuilder = new StringBuilder();
        // Output order follows HashMap iteration and is not fixed, so equal maps can give
        // differently ordered text.
        for (String key : durationMapValue.keySet()) {
            if (durationMapValueStringBuilder.length() > 0) {
                durationMapValueStringBuilder.append("~#~");
            }
            Long duration = durationMapValue.get(key);
            durationMapValueStringBuilder.append(key != null ? key : "");
            durationMapValueStringBuilder.append("=");
            // A null value is written as "k=", which parseToValue reads back as 0, not null.
            durationMapValueStringBuilder.append((duration != null) ? duration.toString() : "");
        }
        return durationMapValueStringBuilder.toString();
    }

    public Parameter<Map<String, Long>> getCopy() {
        DurationMapParameter clone = new DurationMapParameter();
        super.deepCopy(clone);

        // Copying into a new HashMap keeps later puts on the clone from reaching this map.
        clone.setValue(new HashMap<>(this.durationMapValue));
        return clone;
    }

}
