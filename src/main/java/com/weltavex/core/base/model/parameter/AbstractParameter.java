package com.weltavex.core.base.model.parameter;

import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.helper.Locator;

import org.apache.log4j.Logger;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * Holds the id, name and display attributes shared by all parameters. Subclasses own the typed
 * value and its string form.
 */
public abstract class AbstractParameter<T> implements Parameter<T> {
  
  private static final long serialVersionUID = 1L;
  
  /** The Logger */
  protected static Logger logger = Logger.getLogger(AbstractParameter.class);
  
  /** Parameter Id. */
	protected String parameterId;
	
	/** Parameter Name. */
	protected String name;
	
	/** Parameter OID. */
	protected Long oid;

	/** The parent element. */
	protected ParameterizedElement parent;
	
	/** if the parameter is hidden */
	protected boolean hidden = false;
	
	/** Sort index (ascending) or no sorting if -1 */
	protected int sortIndex = -1;
	
	/** Interpretation. */
	protected String interpretation = "None";
	
	/** Unit of Measurement. */
	protected String uom = "None";
	
	/** The Transaction ID. */
	protected transient long txID = 0;
	
	/**
	 * Id and name stay null here. The copy and DOM constructors of subclasses fill them in
	 * afterwards.
	 */
	public AbstractParameter() {
		super();
	}
	
	public AbstractParameter(final String id, final String name) {
		super();
		this.parameterId = id;
		this.name = name;
	}
	
	/** The OID
	 * 
	 * @see Parameter#getOid()
	 */
	@Override
  public Long getOid() {
    return oid;
  }

	/** Sets the OID.
	 * 
	 * @see Parameter#setOid(Long)
	 */
  @Override
  public void setOid(final Long oid) {
    this.oid = oid;
  }

  /** The id of the parameter
   * 
   * @see Parameter#getId()
   */
	@Override
  public String getId() {
		return parameterId;
	}

	/** Sets the id of the parameter
	 * 
	 * @see Parameter#setId(String)
	 */
	@Override
	public void setId(String id) {
		this.parameterId = id;
	}
	
	/** Sets the value of the parameter.
	 * 
	 * @see Parameter#setValue(Object)
	 */
	@Override
  abstract public void setValue(T t);

	/** Returns the type of the parameter as a STRING.
	 * 
	 * @see Parameter#getType()
	 */
	@Override
  abstract public String getType();
	
	/** Parses a String value to the proper Value of the parameter.
	 * 
	 * @see Parameter#parseToValue(String)
	 */
	@Override
  abstract public T parseToValue(String val);
	
	/** Returns the Object value of the parameter.
	 * 
	 * @see Parameter#getValue()
	 */
	@Override
  abstract public T getValue();
	
	/** Returns the STRING value of the parameter.
	 * 
	 * @see Parameter#getValueAsString()
	 */
	@Override
  abstract public String getValueAsString();

	/** Returns the name of the parameter.
	 * 
	 * @see Parameter#getName()
	 */
	@Override
  public String getName() {
		return name;
	}

	/** Sets the name of the parameter.
	 * 
	 * @see Parameter#setName(String)
	 */
	@Override
  public void setName(String name) {
		this.name = name;
	}
	
  /** Returns its parent.
   * 
   * @see Parameter#getParent()
   */
  @Override
  public ParameterizedElement getParent() {
    return parent;
  }

  /** Sets its parent.
   * 
   * @see Parameter#setParent(ParameterizedElement)
   */
  @Override
  public void setParent(ParameterizedElement parent) {
    this.parent = parent;
  }

  /**     
   * see com.weltavex.core.base.model.Parameter#getInterpretation()
   */
  @Override
  public String getInterpretation() {
    return interpretation;
  }

  /**     
   * see com.weltavex.core.base.model.Parameter#setInterpretation(java.lang.String)
   */
  @Override
  public void setInterpretation(String interpretation) {
    this.interpretation = interpretation;
  }

	/**     
   * see com.weltavex.core.base.model.Parameter#getUom()
	 */
	@Override
	public String getUom() {
		return uom;
	}

	/**     
   * see com.weltavex.core.base.model.Parameter#setUom(java.lang.String)
	 */
	@Override
	public void setUom(final String uom) {
		this.uom = uom;
	}

	/**     
   * see com.weltavex.core.base.model.Parameter#isHidden()
	 */
	@Override
	public boolean isHidden() {
		return this.hidden;
	}

	/**     
   * see com.weltavex.core.base.model.Parameter#setHidden(boolean)
	 */
	@Override
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

  /** Returns the sort index (ascending, starting with zero) of the parameter.
   * 
   * @see Parameter#getSortIndex()
   */
  @Override
  public int getSortIndex() {
    return sortIndex;
  }

  /** Sets the sort index (ascending, starting with zero) of the parameter.
   * 
   * @see Parameter#setSortIndex(int)
   */
  @Override
  public void setSortIndex(int sortIndex) {
    this.sortIndex = sortIndex;
  }

  /** Returns the locator of the parameter.
   * 
   * @see Parameter#getLocator()
   */
  @Override
  public Locator getLocator() {
    // The parent must be set, or this throws NullPointerException. The locator is the parent's
    // locator followed by "Parameter" and the id.
    final Locator locator = this.parent.getLocator();
    if (getParent() instanceof ParameterizedElement) {
      locator.append("Parameter");
    }
    locator.append(getId());
    return locator;
  }

	/** Deep copy of the parameter.
	 * 
	 */
	@Override
	abstract public Parameter<T> getCopy();
	
	/**
	 * Returns a deep copy of the parameter.
	 */
  public Parameter<T> getDeepCopy() {
	  return getCopy();
	}
	
	/**
	 * Copy all attributes to the given parameter.
	 * The value still has to be set properly afterwards. 
	 * 
	 * @param parameter the target Parameter to work on
	 */
	protected void deepCopy(final Parameter<?> parameter) {
		 // oid, parent and the transaction id are not copied. The caller must set the value and
		 // attach the copy to a parent.
		 parameter.setId(this.parameterId);
		 parameter.setName(this.name);
		 parameter.setHidden(this.hidden);
	    parameter.setInterpretation(this.interpretation);
		 parameter.setSortIndex(this.sortIndex);
		 parameter.setUom(this.uom);
	}
	
	/** Returns the DOM representation of a Parameter.
	 * 
	 * @see Parameter#toDom()
	 */
	@Override
  public Element toDom() {
		// Optional attributes are written only when they differ from their defaults: hidden false,
		// index -1 and "None". fromDom keeps those defaults when the attributes are absent.
		final Element nodeEle = DocumentFactory.getInstance().createElement("Parameter");
		nodeEle.addAttribute("Id", this.getId());
		nodeEle.addAttribute("Name", this.name);
		if (hidden)
			nodeEle.addAttribute("Hidden", Boolean.toString(hidden));
		if (sortIndex > -1)
			nodeEle.addAttribute("Index", Integer.toString(sortIndex));
		if (!interpretation.equals("None"))
      nodeEle.addAttribute("Interpretation", interpretation);
		if (!uom.equals("None"))
			nodeEle.addAttribute("UOM", uom);
		return nodeEle;
	}

	/** Reads the common Parameter attributes from a DOM representation.
	 */
	protected void fromDom(final Element nodeEle) {
		// Id and Name are read without checks and may end up null.
		this.parameterId = nodeEle.attributeValue("Id");
		this.name = nodeEle.attributeValue("Name");
		String val = nodeEle.attributeValue("Hidden");
		if (val != null) {
			val = val.trim();
			// parseBoolean yields true only for "true" in any case. Any other text gives false.
			this.hidden = Boolean.parseBoolean(val);
		}
		val = nodeEle.attributeValue("Index");
		if (val != null) {
			// A non-numeric Index throws NumberFormatException.
			this.sortIndex = Integer.parseInt(val);
		}
    val = nodeEle.attributeValue("Interpretation");
		if (val != null) {
			this.interpretation = val;
		}
		val = nodeEle.attributeValue("UOM");
		if (val != null) {
			this.uom = val;
		}
	}
	
  @Override
  public long getTransactionID() {
    // txID is transient, so after Java deserialization it reads 0, the same as after
    // resetTransactionID.
    return txID;
  }
  
  @Override
  public void resetTransactionID() {
    txID = 0;
  }
  
  @Override
  public void setTransactionID(long txID) {
    this.txID = txID;
  }
  
  @Override
  public String toString() {
    // This relies on the subclass's getValueAsString, which may format a large value.
    return "Parameter [id=" + parameterId + ", value=" + getValueAsString() + "]";
  }
  
}
