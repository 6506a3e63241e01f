package com.weltavex.core.base.model.parameter;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.helper.ParameterHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

public class IntegerListParameter extends AbstractListParameter<List<Integer>> {
    private static final long serialVersionUID = 1L;

    /**
     * Every constructor leaves this non-null; only setValue can make it null.
     */
    protected List<Integer> integerListValue;

    private IntegerListParameter() {
        super();
        integerListValue = new ArrayList<>();
    }

    /**
     * A given list is stored by reference, not copied; null becomes an empty list.
     */
    public IntegerListParameter(String id, String name, List<Integer> value) {
        super(id, name);
        if (value == null) {
            integerListValue = new ArrayList<>();
        } else {
            this.integerListValue = value;
        }
    }

    public IntegerListParameter(Element e) {
        super.fromDom(e);
        // Only an absent attribute throws; an empty Value goes to the parser.
        String value = e.attributeValue("Value");
        if (value == null) {
            throw new RSPException("Can't find required attribute with name: " + "Value" + " on element " + e.getName(), "rsp.xml.attributeRequired").addProperty("attributeName", "Value").addProperty("element", e.getName());
        }
        this.integerListValue = parseToValue(value);
    }

    @Override
    public List<Integer> parseToValue(String valueString) {
        return ParameterHelper.parseToIntegerList(valueString);
    }

    public IntegerListParameter getCopy() {
        IntegerListParameter clone = new IntegerListParameter();
        super.deepCopy(clone);

        // A null list stays null; otherwise the clone's list is independent of this one.
        clone.setValue(integerListValue == null ? null : new ArrayList<>(integerListValue));
        return clone;
    }

    public Element toDom() {
        Element e = super.toDom();
        e.addAttribute("Type", "IntegerList");
        e.addAttribute("Value", getValueAsString());
        return e;
    }

    @Override
    public List<Integer> getValue() {
        return integerListValue;
    }

    @Override
    public String getValueAsString() {
        // A null list and an empty list both give "", so the text cannot tell them apart.
        if (integerListValue == null || integerListValue.size() == 0) {
            return "";
        }
        // One entry is returned directly, e.g. [42] gives "42".
        if (integerListValue.size() == 1) {
            return String.valueOf(integerListValue.get(0));
        }

        StringBuilder integerListValueStringBuilder = new StringBuilder();
        Iterator<Integer> i = integerListValue.iterator();
        while (i.hasNext()) {
            integerListValueStringBuilder.append(i.next());
            // The separator is only placed between entries, so [3, 4, 5] gives "3,4,5"; a null
            // entry is written as "null".
            if (i.hasNext()) {
                integerListValueStringBuilder.append(",");
            }
        }
        return integerListValueStringBuilder.toString();
    }

    @Override
    public void setValue(List<Integer> value) {
        this.integerListValue = value;
    }

    @Override
    public String getType() {
        return "IntegerList";
    }
}
