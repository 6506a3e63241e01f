package com.weltavex.core.base.model.parameter;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.helper.ParameterHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * Represents a Boolean List parameter
 * 
 */
public class BooleanListParameter extends AbstractListParameter<List<Boolean>> {
	
	private static final long serialVersionUID = 1L;
	
	protected List<Boolean> booleanListValue;
	
	/**
	 * Used only by getCopy, which sets the attributes and the value afterwards.
	 */
	private BooleanListParameter() {
		super();
		booleanListValue = new ArrayList<Boolean>();
	}
	
	public BooleanListParameter (final String id, final String name, final List<Boolean> valueList) {
		super(id, name);
		// A null list becomes an empty list; a non-null list is stored as given, not copied, so
		// later changes to it show up here.
		if (valueList == null)
			this.booleanListValue = new ArrayList<Boolean>();
		else
			this.booleanListValue = valueList;
	}	
	
	@Override
	public List<Boolean> parseToValue(final String val) {
		return ParameterHelper.parseToBooleanList(val);
	}

	@Override
	public BooleanListParameter getCopy() {
		final BooleanListParameter blp = new BooleanListParameter();
		deepCopy(blp);
		// The copy gets a new ArrayList, so changing its list does not affect this one; a null
		// list stays null.
		blp.setValue(booleanListValue == null ? null : new ArrayList<Boolean>(booleanListValue));
		return blp;
	}

	@Override
	public Element toDom() {
		final Element bleEle = super.toDom();
		bleEle.addAttribute("Type", "BooleanList");
		bleEle.addAttribute("Value", this.getValueAsString());
		return bleEle;
	}

	public BooleanListParameter(final Element bleEle) {
		super();
		// Common attributes such as Id, Name, Hidden, Index, Interpretation and UOM are read
		// first; Value is required, though an empty Value passes this check.
		super.fromDom(bleEle);
		{	
			String val = bleEle.attributeValue("Value");
			if (val == null) {
				throw new RSPException("Can't find required attribute with name: Value on element "
	    		+ bleEle.getName(),
					"rsp.xml.attributeRequired")
					.addProperty("attributeName", "Value")
					.addProperty("element", bleEle.getName());
			}
			booleanListValue = this.parseToValue(val);
		}
	}

	/**
	 * Returns the value represented by this <code>BooleanListParameter</code> object.
	 * 
	 * @see Parameter#getValue()
	 */
	@Override
	public List<Boolean> getValue() {
		return booleanListValue;
	}

	/**
	 * Returns the value represented by this <code>BooleanListParameter</code> object as a String.
	 * 
	 * @see Parameter#getValueAsString()
	 */
	@Override
	public String getValueAsString() {
		// A null or empty list gives an empty string; otherwise entries are joined with
		// DEFAULT_SPLIT_KEY, so [true, false] gives "true,false".
		if ((booleanListValue == null) || (booleanListValue.size() == 0))
			return "";
		if (booleanListValue.size() == 1)
		  return String.valueOf(booleanListValue.get(0));
		final StringBuilder sb = new StringBuilder();
		for (final Iterator<Boolean> iter = booleanListValue.iterator(); iter.hasNext();) {
			sb.append(iter.next());
			if (iter.hasNext())
				sb.append(DEFAULT_SPLIT_KEY);
		}
		return sb.toString();
	}

	/**
	 * Sets the Boolean list value of this Parameter object.
	 * 
	 * @see Parameter#setValue(java.lang.Object)
	 */
	@Override
	public void setValue(final List<Boolean> booleanListValue) {
		this.booleanListValue = booleanListValue;
	}

	/**
	 * Returns the type of the <code>BooleanListParameter</code> object represented as a <code>String</code>.
	 * 
	 * @see Parameter#getType()
	 */
	@Override
	public String getType() {
		return "BooleanList";
	}

}
