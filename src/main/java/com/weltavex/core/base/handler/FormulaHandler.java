package com.weltavex.core.base.handler;

import com.weltavex.core.base.formula.Formula;

import java.util.List;
import java.util.Map;

/**
 * Registry of Formula classes keyed by identifier. getClasses holds the classes and getFormulas
 * the instances.
 */
public interface FormulaHandler {

	Formula getFormulaBy(String identifier);
	
    void initializeContainer();
	
    /**
     * @return a list of all keys
     */
    List<String> getKeyList();
		
	String getFilename();
	
	public void setFilename(String filename);
	
	Map<String, Class<Formula>> getClasses();

	
    /**
     * @return the formulas by key
     */
    Map<String, Formula> getFormulas();
    
    public void setFormula(String id, Class<Formula> clazz);
	
}
