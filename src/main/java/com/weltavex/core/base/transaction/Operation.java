package com.weltavex.core.base.transaction;

/**
 * An enumerated type for a namespace maintenance operation.
 */
public enum Operation {
   /**
    * Represents a set of data to add.
    */
   ADD,
   /**
    * Represents a set of data to modify.
    */
   MODIFY,
   /**
    * Represents a set of data to remove.
    */
   REMOVE
}
