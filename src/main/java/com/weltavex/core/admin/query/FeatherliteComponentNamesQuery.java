/*
 * Lists the names of all components in the shared component container, taken as the keys of its
 * component map.
 */
package com.weltavex.core.admin.query;

import com.weltavex.bedplate.handler.RSPComponentContainer;
import com.weltavex.core.base.query.AbstractRSPQuery;

import java.util.ArrayList;
import java.util.List;

public class FeatherliteComponentNamesQuery extends AbstractRSPQuery<String> {

  private static final long serialVersionUID = 1L;

  /**
   * @see com.weltavex.core.base.query.AbstractRSPQuery#doQuery()
   */
  @Override
  public List<String> doQuery() {

    // The key set is copied into a new list, so callers get a separate list and not the map's own
    // key view.
    return new ArrayList<String>(RSPComponentContainer.getInstance().getComponents().keySet());
  }
}
