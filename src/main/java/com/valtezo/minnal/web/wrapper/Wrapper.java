/*
 * Common contract for serializable view wrappers: id, name, wrapped object, reset.
 */
package com.valtezo.minnal.web.wrapper;

import java.io.Serializable;

public interface Wrapper<T> extends Serializable {
  String getId();

  String getName();

  void setWrappedObject(T wrappedObj);
  
  T getWrappedObject();
  
  void reset();

}
