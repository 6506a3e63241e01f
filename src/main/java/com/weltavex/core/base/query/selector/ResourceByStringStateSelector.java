package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.stateVariable.StateValue;
import com.weltavex.core.base.model.stateVariable.StringState;
import com.weltavex.core.base.query.AbstractRSPSelector;

import java.util.Iterator;

/**
 * Selects resources whose string state variable holds the given value at some point between start
 * and end, both included.
 */
public class ResourceByStringStateSelector extends AbstractRSPSelector<Resource> 
{
  private static final long serialVersionUID = 1L;
  
  private String stateVariableKey;
  private long startTime;
  private long endTime;
  private String value;
  
  /**
   * Konstruktor 
   * @param stateKey Zu durchsuchende Statevariable
   * @param value Wert, auf den geprüft wird
   * @param start Anfangszeitpunkt
   * @param end Endzeitpunkt
   */
  public ResourceByStringStateSelector(String stateKey, String value, long start, long end)
  {
    this.stateVariableKey = stateKey;
    this.startTime = start;
    this.endTime = end;
    // The value is trimmed once here, while state values are compared as stored.
    this.value = value.trim();
  }

  /**
   * Konstruktor. Erzeugt einen Selektor, der ausschließlich Ressourcen selektiert, deren Statevariable
   * zum Zeitpunkt timestamp den Wert value aufweist
   * @param stateKey Zu durchsuchende Statevariable
   * @param value Wert, auf den geprüft wird
   * @param timestamp Zeitpunkt, zu dem die Statevariable ausgewertet wird
   */
  public ResourceByStringStateSelector(String stateKey, String value, long timestamp)
  {
    this.stateVariableKey = stateKey;
    this.startTime = timestamp;
    this.endTime = timestamp;
    this.value = value.trim();
  }
  
  /**
   * Liefert true wenn im angegebenen Zeitintervall in der String-Statevariable stateVariableKey der
   * Wert value enthalten ist
   * @see com.weltavex.core.base.query.AbstractRSPSelector#select(Object)
   */
  @Override
  public boolean select(Resource resource)
  {
    // The cast requires the variable under this key to be a StringState. A missing variable
    // selects nothing.
    StringState state = (StringState) resource.getStateVariableBy(this.stateVariableKey);
    
    if (state == null)
    {
      return false;
    }
    
    // Checks run cheapest first: the value at start, then at end, then the values in between.
    StateValue<?> startValue = state.getValueAt(this.startTime);
    if (startValue != null && startValue.getValue().equals(this.value))
    {
      return true;
    }
    
    // A selector for a single point in time has nothing more to check.
    if (this.startTime == this.endTime)
    {
      return false;
    }
    StateValue<?> endValue = state.getValueAt(this.endTime);
    if (endValue != null && endValue.getValue().equals(this.value))
    {
      return true;
    }
    
    // The same value object at both ends is taken to mean no change inside the interval, so the
    // scan is skipped.
    if (endValue == startValue)
    {
      return false;
    }
    
    Iterator<?> iterator = state.getValueTail(this.startTime).iterator();
    while (iterator.hasNext())
    {
      StateValue<?> value = (StateValue<?>) iterator.next();
      // The scan stops at the first entry at or after endTime, so the tail is expected in
      // ascending time order.
      if (value.getTime() >= this.endTime)
      {
        return false;
      }
      if (value.getValue().equals(this.value))
      {
        return true;
      }
    }    
    return false;
  }
}
