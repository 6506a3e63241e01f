package com.weltavex.core.base.model.parameter;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.IFloatPrecision;
import com.weltavex.core.helper.ParameterHelper;
import com.weltavex.core.helper.RSPMath;

import org.dom4j.Element;

public class FloatParameter extends AbstractParameter<Double> implements IFloatPrecision {
    private static final long serialVersionUID = 1L;

    /**
     * Primitive, so it is 0.0 until set and can never hold null.
     */
    protected double doubleValue = 0.0;

    public FloatParameter(String id, String name, double value) {
        super(id, name);
        doubleValue = value;
    }

    /**
     * Private; getCopy is the only caller.
     */
    private FloatParameter() {
        super();
    }

    @Override
    public Double getValue() {
        return doubleValue;
    }

    @Override
    public String getValueAsString() {
        // For example, 0.5 gives "0.5" and ten million gives "1.0E7".
        return Double.toString(doubleValue);
    }

    @Override
    public Double parseToValue(String valueString) {
        return ParameterHelper.parseToFloat(valueString);
    }

    /**
     * Unboxing a null Double here throws NullPointerException.
     */
    @Override
    public void setValue(Double value) {
        this.doubleValue = value;
    }


    @Override
    public FloatParameter getCopy() {
        FloatParameter clone = new FloatParameter();
        super.deepCopy(clone);

        clone.setValue(doubleValue);
        return clone;
    }

    public Element toDom() {
        Element element = super.toDom();
        element.addAttribute("Type", "Float");
        element.addAttribute("Value", getValueAsString());
        return element;
    }

    /**
     * Any failure, including a missing or empty Value, is logged with its stack trace. It is then
     * replaced by "rsp.xml.elementError" carrying the element XML, and the thrown exception does
     * not include the original as its cause.
     */
    public FloatParameter(Element e) {
        super.fromDom(e);
        try {
            String value = e.attributeValue("Value");
            if (value == null || value.isEmpty()) {
                throw new RSPException("Can't find required attribute with name: " + "Value" + " on element " + e.getName(), "rsp.xml.attributeRequired").addProperty("attributeName", "Value").addProperty("element", e.getName());
            }
            doubleValue = parseToValue(value);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new RSPException("Error in XML Element:\n $element", "rsp.xml.elementError", "element", e.asXML());
        }

    }

    @Override
    public String getType() {
        return "Float";
    }

    /**
     * Each precision check passes this parameter's value first and the argument second.
     */
    @Override
    public boolean isEqualPrecision(double value) {
        return RSPMath.isEqualPrecision(doubleValue, value);
    }

    /**
     * @deprecated Use #isEqualPrecision instead
     */
    @Deprecated
    public boolean isToPrecision(double value) {
        // Makes the same call as isEqualPrecision, so the two always agree.
        return RSPMath.isEqualPrecision(doubleValue, value);
    }

    @Override
    public boolean isGreaterPrecision(double value) {
        return RSPMath.isGreaterPrecision(doubleValue, value);
    }

    @Override
    public boolean isSmallerEqualPrecision(double value) {
        return RSPMath.isSmallerEqualPrecision(doubleValue, value);
    }

}
