package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.query.AbstractRSPSelector;
import com.weltavex.core.helper.PolicyRepresentation;

/**
 * Selektiert alle Policy-Repräsentationen eines bestimmten Typs.
 */
public class PolicyByTypeSelector extends AbstractRSPSelector<PolicyRepresentation> 
{

  private static final long serialVersionUID = 1L;
  
  private final String type;
  
  public PolicyByTypeSelector(String type) 
  {
    this.type = type;
  }
  
  /**
   * Liefert true, wenn der Typ der Repräsentation mit dem type übereinstimmt.
   * @see com.weltavex.core.base.query.AbstractRSPSelector#select(Object)
   */
  @Override
  public boolean select(PolicyRepresentation policy)
  {
    // Exact, case-sensitive comparison without trimming. The policy must have a type. A null
    // selector type matches nothing.
    if (policy.getType().equals(this.type))
    {
      return true;
    }
    return false;
  }

}
