package com.weltavex.core.base.model.parameter;

/**
 * Lists share a common key for splitting list entries on the surface.
 * 
 * @param <T> the type of the list entries.
 */
public abstract class AbstractListParameter<T> extends AbstractParameter<T> { 

  private static final long serialVersionUID = 1L;

	/** 
	 * The default key to split/join list entries. 
	 * It's a comma, ","
	 */
  public static final String DEFAULT_SPLIT_KEY = ",";
	
  
	/**
	 * Subclasses join list entries with DEFAULT_SPLIT_KEY when they format their value as a
	 * string.
	 */
	public AbstractListParameter () {
		super();
	}
	
	public AbstractListParameter(final String id, final String name) {
		super(id, name);
	}
	
}
