package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.IntegerParameter;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.query.AbstractRSPSelector;

/**
 * Die Klasse dient der Suche nach Elementen, deren Parameter
 * einen (Integer-)Wert enthalten. 
 *
 */
public class IntegerParameterSelector<T extends ParameterizedElement> extends AbstractRSPSelector<T>
{
  /** Version der Klasse für das Serialisieren */
  private static final long serialVersionUID = 1L;

  /** Parameterwert */
  private final int value;
  /** Schlüssel für die Suche */
  private final String key;

  /**
   * Selektiert Elemente, deren Parameter einen bestimmten Integer-Wert enthält
   * @param _key Schlüssel für die Suche
   * @param _value Vergleichswert
   */
  public IntegerParameterSelector(final String _key, final int _value)
  {
    this.value = _value;
    this.key = _key;
  }

  /**
   * Prüft, ob das übergebene Element einen Parameter enthält, welcher den
   * als Konstruktor-Argument angegebenen Integer-Wert zurückliefert 
   * @see com.weltavex.core.base.query.AbstractRSPSelector#select(com.weltavex.core.base.model.IAgentObject)
   * @param _elem Das Element, das auf den Parameter geprüft werden soll
   * @return true, wenn der Parameter den angegebenen Wert enthält
   */
  @Override
  public boolean select(ParameterizedElement _elem)
  {
    Parameter param = _elem.getParameterBy(this.key);

    // Matches only IntegerParameter instances whose value, read via intValue, equals the given
    // value exactly. A missing key or another parameter type, such as a FloatParameter holding the
    // same number, gives false.
    return ((param != null) && (param instanceof IntegerParameter) &&
           (((IntegerParameter) param).getValue().intValue() == this.value));
  }
}
