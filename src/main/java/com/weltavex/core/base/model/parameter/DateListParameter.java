/*
 * Holds a list of times in milliseconds whose string form uses the XML date format from
 * ISO8601FormatFactory. The Element constructor reads the common attributes and a required Value
 * attribute, then parses Value with ParameterHelper.parseToDateList into the inherited
 * timeListValue. getValueAsString does the reverse, and getCopy gives the copy its own list.
 */
package com.weltavex.core.base.model.parameter;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.helper.ParameterHelper;
import com.weltavex.core.helper.RSPDateFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * This class represents a List of date values of a parameter. The Value of this type is a List.
 * 
 */
public class DateListParameter extends TimeListParameter {

	private static final long serialVersionUID = 1L;

	/**
	 * Used only by getCopy.
	 */
	private DateListParameter() {
		super();
	}

	public DateListParameter(final String id, final String name, final List<Long> valueList) {
		super(id, name, valueList);
	}

	public DateListParameter(final Element eleEle) {
		super();
		super.fromDom(eleEle);
		{	
			String val = eleEle.attributeValue("Value");
			// A missing Value throws RSPException naming the element; an empty Value is passed on
			// to parseToValue.
			if (val == null) {
				throw new RSPException("Can't find required attribute with name: Value on element "
	    		+ eleEle.getName(),
					"rsp.xml.attributeRequired")
					.addProperty("attributeName", "Value")
					.addProperty("element", eleEle.getName());
			}
			this.timeListValue = this.parseToValue(val);
		}
	}

	@Override
	public List<Long> parseToValue(final String val) {
		return ParameterHelper.parseToDateList(val);
	}

	@Override
	public DateListParameter getCopy() {
		final DateListParameter lp = new DateListParameter();
		deepCopy(lp);
		// A new ArrayList keeps the copy's list separate from this one; a null list stays null.
		lp.setValue(timeListValue == null ? null : new ArrayList<Long>(timeListValue));
		return lp;
	}

	@Override
	public String getValueAsString() {
		if ((timeListValue == null) || (timeListValue.size() == 0))
			return "";
	  // Each millisecond value is formatted with this one date format and the results are joined
	  // by commas; a null or empty list gives an empty string.
	  final RSPDateFormat df = ISO8601FormatFactory.getInstance().getXmlDateFormat();
	  if (timeListValue.size() == 1)
	    return df.format(timeListValue.get(0).longValue());

	  final StringBuilder sb = new StringBuilder();
		for (final Iterator<Long> iter = timeListValue.iterator(); iter.hasNext();) {
			sb.append(df.format(iter.next().longValue()));
			if (iter.hasNext())
				sb.append(DEFAULT_SPLIT_KEY);
		}
		return sb.toString();
	}

	/**
	 * Returns the type of the <code>DateListParameter</code> object represented as a <code>String</code>.
	 * 
	 * @see Parameter#getType()
	 */
	@Override
	public String getType() {
		return "DateList";
	}

}
