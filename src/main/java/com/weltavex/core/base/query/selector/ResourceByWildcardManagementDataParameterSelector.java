package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.model.ManagementData;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.query.AbstractRSPSelector;
import com.weltavex.core.helper.PatternConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Liefert alle Ressourcen, deren ManagementData einen Parameter "key" mit dem Wert "value"
 * enthalten. Im Value kann ein [*] für eine beliebige Folge von Zeichen verwendet werden
 *
 */
public class ResourceByWildcardManagementDataParameterSelector extends AbstractRSPSelector<Resource>
{
  /** versionsabhängige ID */
  private static final long serialVersionUID = 1L;

  /** Schlüsselname des Parameters */
  private String key;
  
  /** Parameterwert */
  private String value;


  /**
   * Standardkonstruktor
   */
  public ResourceByWildcardManagementDataParameterSelector()
  {
    super();
  }
    

  /**
   * Konstruktor
   * @param key Schlüsselname des Parameters
   * @param value Erwarteter Wert
   */
  public ResourceByWildcardManagementDataParameterSelector(final String key, final String value)
  {
    super();
    this.value = value;
    this.key = key;
  }

  public void setKey(final String key)
  {
    this.key = key;
  }
  
  public void setValue(final String value)
  {
    this.value = value;
  }
  
  /**
   * @see com.weltavex.core.base.query.AbstractRSPSelector#select(com.weltavex.core.base.model.IAgentObject)
   * @param resource
   * @return true, wenn der Parameter mit dem Schlüssel key den Wert value enthält
   */
  @Override
  public boolean select(final Resource resource)
  {
    // The pattern is built anew from the trimmed value on every call.
    String val = this.value.trim();
    
    PatternConverter converter = new PatternConverter();
    Pattern p = null;
    // Only a value containing a wildcard character becomes a regular expression. Otherwise an
    // exact comparison is used.
    if (converter.containsWildcardChar(val))
    {
      p = Pattern.compile(converter.convert(val));
    }
    ManagementData managementData = resource.getManagementData();
    if (managementData == null)
    {
      // Resources without management data or without the parameter never match.
      return false;
    }
    
    Parameter param = managementData.getParameterBy(this.key);
    if (param == null)
    {
      return false;
    }
    
    String pValue = param.getValueAsString();
    // The exact match compares the trimmed parameter value with the trimmed value val.
    if (p == null && pValue.trim().equals(val))
    {
      return true;
    }
    if (p == null)    
    {
      return false;
    }
    
    // matches requires the whole untrimmed parameter value to fit the pattern, not just a part of
    // it.
    Matcher m = p.matcher(pValue);
    return m.matches();
  }
}
