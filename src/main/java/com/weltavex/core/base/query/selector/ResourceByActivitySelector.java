package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.query.AbstractRSPSelector;

/**
 * Selektiert alle Ressourcen, die einen Aktivitätenplan besitzen
 */
public class ResourceByActivitySelector extends AbstractRSPSelector<Resource> 
{

  private static final long serialVersionUID = 1L;
  
  public ResourceByActivitySelector() 
  {
  }
  
  /**
   * Liefert true, wenn die Ressource einen nicht leeren Aktivitätenplan besitzt
   * @see com.weltavex.core.base.query.AbstractRSPSelector#select(Object)
   */
  @Override
  public boolean select(Resource resource)
  {
    // getActivityMap must return a map. An empty map means no activity plan and gives false.
    if (resource.getActivityMap().size() > 0)
    {
      return true;
    }
    return false;
  }
}
