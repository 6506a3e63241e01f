/*
 * Checks whether a given path exists on the machine where the query runs. The result is a list
 * that always holds exactly one result object carrying that flag.
 */
package com.weltavex.core.admin.query;

import com.weltavex.core.base.query.AbstractRSPQuery;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SameHostQuery extends AbstractRSPQuery<SameHostQuery.SameHostQueryResult> {

  private static final long serialVersionUID = 1L;

  /**
   * Fixed at construction. A null value makes the File constructor throw a NullPointerException
   * when doQuery runs.
   */
  private String            pathToTest;

  public SameHostQuery(String pathToTest) {
    this.pathToTest = pathToTest;
  }

  /**
   * @see com.weltavex.core.base.query.AbstractRSPQuery#doQuery()
   */
  @Override
  public List<SameHostQueryResult> doQuery() {

    List<SameHostQueryResult> result = new ArrayList<SameHostQueryResult>();

    SameHostQueryResult sameHostQueryResult = new SameHostQueryResult();
    result.add(sameHostQueryResult);

    File file = new File(this.pathToTest);
    // exists() is true for files and directories alike, so either kind of path gives sameMachine
    // true.
    if (file.exists()) {
      sameHostQueryResult.sameMachine = true;
    } else {
      sameHostQueryResult.sameMachine = false;
    }

    return result;
  }

  /**
   * Inner, non-static class, so each result keeps a reference to its enclosing query, and
   * serializing a result also writes out that query.
   */
  public class SameHostQueryResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean            sameMachine;
  }
}
