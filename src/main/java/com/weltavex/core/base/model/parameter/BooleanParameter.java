package com.weltavex.core.base.model.parameter;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.helper.ParameterHelper;

import org.dom4j.Element;

/**
 * Represents a Boolean parameter
 * 
 */
public class BooleanParameter extends AbstractParameter<Boolean> {
	
	private static final long serialVersionUID = 1L;
	
	protected boolean booleanValue = false;
	
	public BooleanParameter(final String id, final String name, final boolean valueObject) {
		super(id, name);
		this.booleanValue = valueObject;
	}
	
	/**
	 * Used only by getCopy, which sets id, name and value afterwards.
	 */
	private BooleanParameter(){ 
		super(); 
	}

	/**
	 * Returns the value represented by this <code>BooleanParameter</code> object.
	 * 
	 * @see Parameter#getValue()
	 */
	@Override
	public Boolean getValue() {
		return booleanValue;
	}

	/**
	 * Returns the value represented by this <code>BooleanParameter</code> object as a String.
	 * 
	 * @see Parameter#getValueAsString()
	 */
	@Override
	public String getValueAsString() {
		return String.valueOf(booleanValue);
	}

	/**
	 * Parses a Boolean val into a Boolean Object.
	 * 
	 * @see Parameter#parseToValue(String)
	 */
	@Override
	public Boolean parseToValue(final String val) {
		return ParameterHelper.parseToBoolean(val);
	}

	/**
	 * Sets the Boolean value of this Parameter object.
	 * 
	 * @see Parameter#setValue(java.lang.Object)
	 */
	@Override
	public void setValue(final Boolean booleanValue) {
		// The argument is unboxed, so null throws NullPointerException.
		this.booleanValue = booleanValue;
	}

	/**
	 * Returns a new instance of the parameter that is a deep copy of the given parameter.
	 * 
	 * @see Parameter#getCopy()
	 */
	@Override
	public BooleanParameter getCopy() {
		final BooleanParameter bp = new BooleanParameter();
		deepCopy(bp);
		bp.setValue(Boolean.valueOf(booleanValue));
		return bp;
	}

	/**
	 * Returns the DOM representation of the Parameter.
	 * 
	 * @see AbstractParameter#toDom()
	 */
	@Override
	public Element toDom() {
		final Element bleEle = super.toDom();
		bleEle.addAttribute("Type", "Boolean");
		bleEle.addAttribute("Value", this.getValueAsString());
		return bleEle;
	}

	/**
	 * Create Boolean parameter from DOM xml
	 * 
	 * @param bleEle the DOM
	 */
	public BooleanParameter(final Element bleEle) {
		super();
		this.fromDom(bleEle);

		// Every failure, including the missing-Value RSPException thrown just below, is rethrown
		// as rsp.xml.elementError carrying the element's XML. Unlike the list parameters, an empty
		// Value is rejected.
		try {
			String val = bleEle.attributeValue("Value");
			if (val == null || val.isEmpty()) {
				throw new RSPException("Can't find required attribute with name: Value on element "
	    		+ bleEle.getName(),
					"rsp.xml.attributeRequired")
					.addProperty("attributeName", "Value")
					.addProperty("element", bleEle.getName());			
			}
			this.booleanValue = this.parseToValue(val);
		} catch (Exception e) {
			throw new RSPException(
	    "Error in XML Element:\n $element",
	    "rsp.xml.elementError",
	    "element", bleEle.asXML(), e);

		}
	}

	/**
	 * Returns the type of the <code>BooleanParameter</code> object represented as a <code>String</code>.
	 * 
	 * @see Parameter#getType()
	 */
	@Override
	public String getType() {
		return "Boolean";
	}

}
