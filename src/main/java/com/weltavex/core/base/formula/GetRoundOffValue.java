/*
 * Rounds a double according to a comma-separated argument "parameterId,mode,digits,step". evaluate
 * reads the named parameter's value from this formula's element, and the static getRoundOffValue
 * does the rounding, so it can also be called without an element. When a step is given, the value
 * is rounded to a multiple of that step; otherwise it is rounded through BigDecimal to a number of
 * decimal digits. The result is returned as a float parameter carrying the descriptive parameter's
 * metadata.
 */
package com.weltavex.core.base.formula;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.Parameter;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.log4j.Logger;

/**
 * this utility class has been created to round off the value basing upon 4 different mode
 * 1. mid point rounding, 2. ceiling rounding, 3. flooring the value, 4. rounding off to nearest of the precision.
 */
public class GetRoundOffValue extends CalculationFormula {
    

	private static final long serialVersionUID = 7624267377565164518L;
	/**
	 * Mode codes are given as the second argument part. When a step is given, modes 2 and 3 both
	 * floor.
	 */
	public static final int ROUNDING_MODE_HALF_EVEN = 0;
    public static final int ROUNDING_MODE_CEIL = 1;
    public static final int ROUNDING_MODE_FLOOR = 2;
    public static final int ROUNDING_MODE_HALF_EVEN_BEFORE_PRECISION = 3;

    protected static Logger logger = Logger.getLogger(GetRoundOffValue.class);
    
    
    /**
     * The first part is ignored here. Missing parts keep their defaults: mode -1, 0 digits and
     * step -1. When given, the mode must be 0 to 3 and digits 0 to 15; non-numeric parts throw
     * NumberFormatException.
     */
    public static double getRoundOffValue(double dValue, String argument) throws RSPException{

    	double finalValue = 0.0;

    	int roundingMode = -1;
    	int noOfdigits = 0;
    	double precision = -1d;

    	String[] args = argument.split(",");

    	if(args.length == 2){
    		roundingMode=Integer.parseInt(args[1].trim());
    		if (roundingMode <0 || roundingMode > 3)
    			throw new RSPException("Invalid rounding type passed. Expected values 0 - MidPoint Rounding, 1 - Ceiling, 2 - Floor, 3.MidPointRoundingWithPrecision.", "invalid.rounding.type");
    	}
    	
    	if(args.length == 3){
    		roundingMode=Integer.parseInt(args[1].trim());
    		if (roundingMode <0 || roundingMode > 3)
    			throw new RSPException("Invalid rounding type passed. Expected values 0 - MidPoint Rounding, 1 - Ceiling, 2 - Floor, 3.MidPointRoundingWithPrecision.", "invalid.rounding.type");
    		noOfdigits = Integer.parseInt(args[2].trim());
    		if (noOfdigits <0 || noOfdigits > 15)
    			throw new RSPException("Invalid number of digits passed. Expected values 1 to 15", "invalid.no.of.digits");
    	}
    	
    	if(args.length == 4){
    		roundingMode=Integer.parseInt(args[1].trim());
    		if (roundingMode <0 || roundingMode > 3)
    			throw new RSPException("Invalid rounding type passed. Expected values 0 - MidPoint Rounding, 1 - Ceiling, 2 - Floor, 3.MidPointRoundingWithPrecision.", "invalid.rounding.type");
    		noOfdigits = Integer.parseInt(args[2].trim());
    		if (noOfdigits <0 || noOfdigits > 15)
    			throw new RSPException("Invalid number of digits passed. Expected values 1 to 15", "invalid.no.of.digits");
    		precision = Double.parseDouble(args[3].trim());
    	}
        // An argument of only commas splits into zero parts and is refused, as is one with more
        // than four parts.
        if(args.length >=1 && args.length<=4){
        	finalValue = dValue;
        	// A step takes priority over digits, which are then ignored.
        	if (roundingMode != -1 && precision != -1d ){
        		// For example 12.3 with step 0.5 gives fmod of about 0.3, so mode 0 yields 12.5,
        		// mode 1 yields 12.5, and modes 2 and 3 yield 12.0. Java % keeps the dividend's
        		// sign, so a negative fmod is moved up by one step: -12.3 gives fmod 0.2 and
        		// floorValue -12.5.
        		double fmod =  finalValue % precision;
        		if (fmod < 0)
        			fmod += precision;
        		double floorValue = finalValue - fmod;
                switch (roundingMode) {
                case ROUNDING_MODE_HALF_EVEN:
                    if (fmod >= precision / 2)
                        finalValue = floorValue + precision;
                    else
                        finalValue = floorValue;
                    break;
                case ROUNDING_MODE_CEIL:
                    if (fmod > 0)
                        finalValue = floorValue + precision;
                    break;
                default:
                    finalValue = floorValue;
                    break;
            }
        		
        	}else if(roundingMode != -1){
                // new BigDecimal(double) keeps the exact binary value, so 2.675, stored just below
                // itself, gives 2.67 with 2 digits under HALF_UP.
                switch (roundingMode) {
                case ROUNDING_MODE_HALF_EVEN:
                    BigDecimal bd = new BigDecimal(finalValue);
                    bd = bd.setScale(noOfdigits, RoundingMode.HALF_UP);
                    finalValue = bd.doubleValue();
                    break;
                // Ceiling and floor follow the sign: 1.231 with 2 digits gives 1.24 under mode 1,
                // and -1.231 gives -1.24 under mode 2.
                case ROUNDING_MODE_CEIL:
                    BigDecimal ceil = new BigDecimal(finalValue);
                    ceil = ceil.setScale(noOfdigits, RoundingMode.CEILING);
                    finalValue = ceil.doubleValue();
                    break;
                case ROUNDING_MODE_FLOOR:
                    BigDecimal floor = new BigDecimal(finalValue);
                    floor = floor.setScale(noOfdigits, RoundingMode.FLOOR);
                    finalValue = floor.doubleValue();
                    break;
                // Rounds twice: first half up to the given digits, then to a whole number with
                // Math.round. So 2.46 with 1 digit becomes 2.5 and then 3, where a direct round
                // would give 2.
                case ROUNDING_MODE_HALF_EVEN_BEFORE_PRECISION:
                	BigDecimal preProcessor = new BigDecimal(finalValue);
                	preProcessor = preProcessor.setScale(noOfdigits, RoundingMode.HALF_UP);
                	finalValue = Math.round(preProcessor.doubleValue());
                    break;
                }
        	}
        	else {
                    // With only the parameter id given, digits stay 0 and the value is rounded
                    // half up to a whole number, so 2.5 becomes 3.0.
                    BigDecimal p = new BigDecimal(finalValue);
                    p = p.setScale(noOfdigits, RoundingMode.HALF_UP);
                    finalValue = p.doubleValue();
        	}
        }else{
        	throw new RSPException("Number of arguments should be one to four", "no.of.argument.mismatch");
        }
    

        return finalValue;
    }

    @Override
    public Parameter<?> evaluate() throws RSPException {
    	ParameterizedElement element = getElement();
    	String argument = this.argument;
        double finalValue = 0.0;

    	String[] args = argument.split(",");

        // Five parts pass this check but getRoundOffValue refuses them, so four is the working
        // limit.
        if(args.length >=1 && args.length<=5){
        	// The named parameter must be on this formula's element and hold a Double, since its
        	// value is cast and unboxed.
        	double dValue = (Double)element.getParameterBy(args[0].trim()).getValue();
            FloatParameter returnParam = null;
            finalValue = getRoundOffValue(dValue, argument);
            returnParam = new FloatParameter(descriptiveParameter.getId(), descriptiveParameter.getName(), finalValue);
            returnParam.setHidden(descriptiveParameter.isHidden());
            returnParam.setUom(descriptiveParameter.getUom());
            returnParam.setInterpretation(descriptiveParameter.getInterpretation());
            returnParam.setSortIndex(descriptiveParameter.getSortIndex());
            returnParam.setParent(getElement());
 
            return returnParam;
            
        }else{
            throw new RSPException("Number of arguments should be one to four", "no.of.argument.mismatch");
        }
    
    }    
}
