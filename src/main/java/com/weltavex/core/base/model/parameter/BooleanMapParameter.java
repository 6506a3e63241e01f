package com.weltavex.core.base.model.parameter;

import com.weltavex.core.base.exception.RSPException;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Element;

/**
 * Represents a Boolean Map parameter
 */
public class BooleanMapParameter extends AbstractParameter<Map<String,Boolean>> {
	
	private static final long serialVersionUID = 1L;
	
	protected Map<String, Boolean> booleanMapValue;
	
	/**
	 * This public constructor starts with an empty map and null id and name.
	 */
	public BooleanMapParameter() { 
		super(); 
		booleanMapValue = new HashMap<String, Boolean>();
	}

	public BooleanMapParameter(final String id, final String name, final Map<String,Boolean> valueMap) {
		super(id, name);
		if (valueMap == null)
			this.booleanMapValue = new HashMap<String, Boolean>();
		else 
			booleanMapValue = valueMap;
	}

	/**
	 * Creates the parameter from its DOM representation.
	 * @param bleEle The DOM representation
	 */
	public BooleanMapParameter(final Element bleEle) {
		super();
		this.fromDom(bleEle);
		{	
			String val = bleEle.attributeValue("Value");
			if (val == null) {
				throw new RSPException("Can't find required attribute with name: Value on element "
	    		+ bleEle.getName(),
					"rsp.xml.attributeRequired")
					.addProperty("attributeName", "Value")
					.addProperty("element", bleEle.getName());
			}
			// A missing Value throws. An empty Value parses to a map holding the single key ""
			// mapped to false.
			this.booleanMapValue = this.parseToValue(val);
		}
	}

	/**
	 * Returns the DOM representation of the Parameter.
	 * 
	 * @see AbstractParameter#toDom()
	 */
	@Override
	public Element toDom() {
		final Element bleEle = super.toDom();
		bleEle.addAttribute("Type", "BooleanMap");
		bleEle.addAttribute("Value", this.getValueAsString());
		return bleEle;
	}

	/**
	 * Sets the Boolean map value of this Parameter object.
	 * 
	 * @see Parameter#setValue(java.lang.Object)
	 */
	@Override
	public void setValue(final Map<String,Boolean> booleanValue) {
		this.booleanMapValue = booleanValue;
	}

	/**
	 * Returns the type of the <code>BooleanMapParameter</code> object represented as a <code>String</code>.
	 * 
	 * @see Parameter#getType()
	 */
	@Override
	public String getType() {
		return "BooleanMap";
	}

	@Override
	public Map<String, Boolean> parseToValue(final String val) {
		// Example: "a=true~#~b~#~c=false" gives a=true, b=true, c=false. Leading entries without a
		// value get false, and a repeated key keeps its last value. An empty input gives an empty
		// map, and a null input throws NullPointerException.
		final Map<String,Boolean> map = new HashMap<String, Boolean>();
		if (val.isEmpty())
			return map;
		// Entries are "key=value" pairs joined by "~#~"; an entry without value reuses the previous value
		final String [] entries = val.split("~#~");
		Boolean rightVal = false;
		for (final String entry : entries) {
			// Only the text between the first and second "=" is used. "a=x=true" therefore maps a
			// to false.
			final String [] pair = entry.split("=");
			if (pair.length > 1)
				rightVal = Boolean.parseBoolean(pair[1]);
			map.put(pair[0], rightVal);
		}
		return  map;
	}
	
	/**
	 * Returns the value represented by this <code>BooleanMapParameter</code> object.
	 * 
	 * @see Parameter#getValue()
	 */
	@Override
	public Map<String, Boolean> getValue() {
		return booleanMapValue;
	}

	/**
	 * Returns the value represented by this <code>BooleanMapParameter</code> object as a String.
	 * 
	 * @see Parameter#getValueAsString()
	 */
	@Override
	public String getValueAsString() {
		// Entry order follows HashMap iteration, not insertion. A null value is written as "k=",
		// which parses back by reusing the previous entry's value.
		final StringBuilder sb = new StringBuilder();
		for (final String key : booleanMapValue.keySet()) {
			if (sb.length() > 0)
				sb.append("~#~");
			final Boolean val = booleanMapValue.get(key);
			sb.append((key != null ? key : ""));
			sb.append("=");
			sb.append (val != null ? val.toString() : "");
		}
		return sb.toString();
	}

	/**
	 * Returns a new instance of the parameter that is a deep copy of the given parameter.
	 * 
	 * @see Parameter#getCopy()
	 */
	@Override
	public Parameter<Map<String, Boolean>> getCopy() {
		BooleanMapParameter smp = new BooleanMapParameter();
		super.deepCopy(smp);
		// The copy gets its own HashMap. A null map makes this throw NullPointerException.
		smp.setValue(new HashMap<String, Boolean>(booleanMapValue));
		return smp;
	}

}
