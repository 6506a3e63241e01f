package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.query.AbstractRSPSelector;
import com.weltavex.core.helper.PolicyRepresentation;

/**
 * Selektiert alle Policy-Repräsentationen mit einem bestimmten Schlüssel.
 */
public class PolicyByKeySelector extends AbstractRSPSelector<PolicyRepresentation> 
{

  private static final long serialVersionUID = 1L;
  
  private final String key;
  
  public PolicyByKeySelector(String key) 
  {
    this.key = key;
  }

  /**
   * Liefert true, wenn der Schlüssel der Repräsentation mit dem key übereinstimmt.
   * @see com.weltavex.core.base.query.AbstractRSPSelector#select(Object)
   */
  @Override
  public boolean select(PolicyRepresentation policy)
  {
    // Exact, case-sensitive comparison without trimming. The policy must have a key. A null
    // selector key matches nothing.
    if (policy.getKey().equals(this.key))
    {
      return true;
    }
    return false;
  }

}
