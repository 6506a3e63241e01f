/*
 * List of long durations kept in the inherited timeListValue. Parsing goes through
 * ParameterHelper.parseToDurationList, and output formats each entry with the XML duration format,
 * joined by commas. The Element constructor loads the base attributes with fromDom before it
 * parses Value.
 */
package com.weltavex.core.base.model.parameter;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.helper.ParameterHelper;
import com.weltavex.core.helper.RSPDurationFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

public class DurationListParameter extends TimeListParameter {

    private static final long serialVersionUID = 1L;

    /**
     * Private, so only getCopy builds an instance this way, filling in the base fields and the
     * list after construction.
     */
    private DurationListParameter() {
        super();
    }

    public DurationListParameter(String id, String name, List<Long> value) {
        super(id, name, value);
    }

    /**
     * Only an absent Value throws here; an empty string is passed on to the parser.
     */
    public DurationListParameter(Element e) {
        super.fromDom(e);
        String value = e.attributeValue("Value");
        if (value == null) {
            throw new RSPException("Can't find required attribute with name: " + "Value" + " on element " + e.getName(), "rsp.xml.attributeRequired").addProperty("attributeName", "Value").addProperty("element", e.getName());
        }
        this.timeListValue = parseToValue(value);
    }

    @Override
    public List<Long> parseToValue(String valueString) {
        return ParameterHelper.parseToDurationList(valueString);
    }

    public DurationListParameter getCopy() {
        DurationListParameter clone = new DurationListParameter();
        super.deepCopy(clone);

        // The clone gets its own ArrayList, so adding or removing entries on either side does not
        // affect the other; a null list stays null.
        clone.setValue(timeListValue == null ? null : new ArrayList<>(timeListValue));
        return clone;
    }

    /**
     * Return the Durationlist of formatted duration Strings separated by
     * {@code ","}.
     */
    @Override
    public String getValueAsString() {
        if (timeListValue == null || timeListValue.size() == 0) {
            return "";
        }
        RSPDurationFormat format = ISO8601FormatFactory.getInstance().getXmlDurationFormat();

        // A single entry needs no separator, so it is formatted and returned without a builder.
        if (timeListValue.size() == 1) {
            return format.format(timeListValue.get(0));
        }

        StringBuilder ret = new StringBuilder();
        Iterator<Long> iterator = timeListValue.iterator();
        while (iterator.hasNext()) {
            ret.append(format.format(iterator.next()));
            // The comma is appended only when another entry follows, so three entries give exactly
            // two commas and no trailing one.
            if (iterator.hasNext()) {
                ret.append(",");
            }
        }
        return ret.toString();
    }

    @Override
    public String getType() {
        return "DurationList";
    }
}
