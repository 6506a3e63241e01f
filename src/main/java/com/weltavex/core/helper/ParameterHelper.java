package com.weltavex.core.helper;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.parameter.BooleanListParameter;
import com.weltavex.core.base.model.parameter.BooleanMapParameter;
import com.weltavex.core.base.model.parameter.BooleanParameter;
import com.weltavex.core.base.model.parameter.DateListParameter;
import com.weltavex.core.base.model.parameter.DateMapParameter;
import com.weltavex.core.base.model.parameter.DateParameter;
import com.weltavex.core.base.model.parameter.DurationListParameter;
import com.weltavex.core.base.model.parameter.DurationMapParameter;
import com.weltavex.core.base.model.parameter.DurationParameter;
import com.weltavex.core.base.model.parameter.FloatListParameter;
import com.weltavex.core.base.model.parameter.FloatMapParameter;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.IntegerListParameter;
import com.weltavex.core.base.model.parameter.IntegerMapParameter;
import com.weltavex.core.base.model.parameter.IntegerParameter;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.parameter.StringListParameter;
import com.weltavex.core.base.model.parameter.StringMapParameter;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.model.parameter.TimeListParameter;
import com.weltavex.core.base.model.parameter.TimeMapParameter;
import com.weltavex.core.base.model.parameter.TimeParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that turn stored string values into typed parameter values. The three
 * parseToValueBy methods dispatch on the class simple name, on a type name such as "IntegerList",
 * or on the class itself. All three lead to the same parse methods, so a new type has to be added
 * to each of them. Map parameter types appear in PARAMETER_TYPE_CLASSES but match none of those
 * branches, so they end in the unknown-type RSPException.
 */
public class ParameterHelper {
    
    // how to format date and duration
    protected static FormatFactory formatFactory = ISO8601FormatFactory.getInstance();
    
    public static final String MAP_SPLITTER = "~#~";
    
    
	/**
	 * A list of all parameter type classes
	 */
	public static final Class<?>[] PARAMETER_TYPE_CLASSES = new Class[]{
		StringParameter.class,
		IntegerParameter.class,
		FloatParameter.class,
		BooleanParameter.class,
		DateParameter.class,
		DurationParameter.class,
		TimeParameter.class,
		BooleanListParameter.class,
		DateListParameter.class,
		DurationListParameter.class,
		FloatListParameter.class,
		IntegerListParameter.class,
		StringListParameter.class,
		TimeListParameter.class,
		StringMapParameter.class,
		FloatMapParameter.class,
		IntegerMapParameter.class,
		BooleanMapParameter.class,
		DateMapParameter.class,
		TimeMapParameter.class,
		DurationMapParameter.class
	};
	
	
	/**
	 * Parses a string value to an object by the name of the class
	 * 
	 * @param value
	 * 		The source value
	 * @param parameterTypeClassName
	 * 		The class name of the parsing type
	 * @return
	 * 		The parsed object of the source value
	 */
	public static Object parseToValueByClassName(String value, String parameterTypeClassName) {
		
		// String
		if (parameterTypeClassName.equals(StringParameter.class.getSimpleName()))
			return value;
		// Float
		else if (parameterTypeClassName.equals(FloatParameter.class.getSimpleName()))
			return parseToFloat(value);
		// Integer
		else if (parameterTypeClassName.equals(IntegerParameter.class.getSimpleName()))
			return parseToInteger(value);
		// Boolean
		else if (parameterTypeClassName.equals(BooleanParameter.class.getSimpleName()))
			return parseToBoolean(value);
		// Date
		else if (parameterTypeClassName.equals(DateParameter.class.getSimpleName()))
			return parseToDate(value);
		// Duration
		else if (parameterTypeClassName.equals(DurationParameter.class.getSimpleName()))
			return parseToDuration(value);
		// Time
		else if (parameterTypeClassName.equals(TimeParameter.class.getSimpleName()))
			return parseToTime(value);
		// Integer List
		else if (parameterTypeClassName.equals(IntegerListParameter.class.getSimpleName()))
			return parseToIntegerList(value);
		// Float List
		else if (parameterTypeClassName.equals(FloatListParameter.class.getSimpleName()))
			return parseToFloatList(value);
		// Boolean List
		else if (parameterTypeClassName.equals(BooleanListParameter.class.getSimpleName()))
			return parseToBooleanList(value);
		// Duration List
		else if (parameterTypeClassName.equals(DurationListParameter.class.getSimpleName()))
			return parseToDurationList(value);
		// Date List
		else if (parameterTypeClassName.equals(DateListParameter.class.getSimpleName()))
			return parseToDateList(value);
		// Time List
		else if (parameterTypeClassName.equals(TimeListParameter.class.getSimpleName()))
			return parseToTimeList(value);
		// String List
		else if (parameterTypeClassName.equals(StringListParameter.class.getSimpleName()))
			return parseToStringList(value);
		// ??
		else
			throw new RSPException("Parameter type " + parameterTypeClassName + " is unknown",
				"datamodel.parameterType.unknown2", "type", parameterTypeClassName);
	}
    
	
	/**
	 * Parses a string value to an object by the name of the parameter type
	 * 
	 * @param value
	 * 		The source value
	 * @param parameterType
	 * 		The name of the parsing type, e.g. "Float" or "IntegerList"
	 * @return
	 * 		The parsed object of the source value
	 */
	public static Object parseToValueByParameterType(String value, String parameterType) {
		
		// String
		if (parameterType.equals("String"))
			return value;
		// Float
		else if (parameterType.equals("Float"))
			return parseToFloat(value);
		// Integer
		else if (parameterType.equals("Integer"))
			return parseToInteger(value);
		// Boolean
		else if (parameterType.equals("Boolean"))
			return parseToBoolean(value);
		// Date
		else if (parameterType.equals("Date"))
			return parseToDate(value);
		// Duration
		else if (parameterType.equals("Duration"))
			return parseToDuration(value);
		// Time
		else if (parameterType.equals("Time"))
			return parseToTime(value);
		// Integer List
		else if (parameterType.equals("IntegerList"))
			return parseToIntegerList(value);
		// Float List
		else if (parameterType.equals("FloatList"))
			return parseToFloatList(value);
		// Boolean List
		else if (parameterType.equals("BooleanList"))
			return parseToBooleanList(value);
		// Duration List
		else if (parameterType.equals("DurationList"))
			return parseToDurationList(value);
		// Date List
		else if (parameterType.equals("DateList"))
			return parseToDateList(value);
		// Time List
		else if (parameterType.equals("TimeList"))
			return parseToTimeList(value);
		// String List
		else if (parameterType.equals("StringList"))
			return parseToStringList(value);
		// ??
		else
			throw new RSPException("Parameter type " + parameterType + " is unknown",
				"datamodel.parameterType.unknown2", "type", parameterType);
	}
	
	
	/**
	 * Parses a string value to an object by the corresponding class
	 * 
	 * @param value
	 * 		The source value
	 * @param type
	 * 		The class of the parsing type
	 * @return
	 * 		The parsed object of the source value
	 */
	@SuppressWarnings("unchecked")
	public static<T> T parseToValueByClass(String value, Class<T> type) {
		
		// String
		if (type == StringParameter.class)
			return (T) value;
		// Float
		else if (type == FloatParameter.class)
			return (T) parseToFloat(value);
		// Integer
		else if (type == IntegerParameter.class)
			return (T) parseToInteger(value);
		// Boolean
		else if (type == BooleanParameter.class)
			return (T) parseToBoolean(value);
		// Date
		else if (type == DateParameter.class)
			return (T) parseToDate(value);
		// Duration
		else if (type == DurationParameter.class)
			return (T) parseToDuration(value);
		// Time
		else if (type == TimeParameter.class)
			return (T) parseToTime(value);
		// Integer List
		else if (type == IntegerListParameter.class)
			return (T) parseToIntegerList(value);
		// Float List
		else if (type == FloatListParameter.class)
			return (T) parseToFloatList(value);
		// Boolean List
		else if (type == BooleanListParameter.class)
			return (T) parseToBooleanList(value);
		// Duration List
		else if (type == DurationListParameter.class)
			return (T) parseToDurationList(value);
		// Date List
		else if (type == DateListParameter.class)
			return (T) parseToDateList(value);
		// Time List
		else if (type == TimeListParameter.class)
			return (T) parseToTimeList(value);
		// String List
		else if (type == StringListParameter.class)
			return (T) parseToStringList(value);
		// ??
		else
			throw new RSPException("Parameter type " + type.getSimpleName() + " is unknown",
				"datamodel.parameterType.unknown2", "type", type.getSimpleName());
	}
	
	
	
	/**
	 * Parses a string to integer value.
	 * 
	 * @param s
	 *            the s
	 * @return the value
	 */
	public static Integer parseToInteger(String s) {
		// Surrounding whitespace is allowed, e.g. " 42 " gives 42. A null string throws
		// NullPointerException. Text that is not an int, or lies outside the int range such as
		// "2147483648", throws NumberFormatException rather than RSPException.
		return Integer.parseInt(s.trim());
	}

	/**
	 * Parses a string to double value.
	 * 
	 * @param s
	 *            the s
	 * @return the value
	 */
	public static Double parseToFloat(String s) {

		// Returns a Double even though the type is called Float. Invalid text throws
		// NumberFormatException, while "NaN", "Infinity" and exponent forms such as "1e3" are
		// accepted.
		return Double.parseDouble(s.trim());
	}

	/**
	 * Parses a string to boolean value.
	 * 
	 * @param s
	 *            the s
	 * @return the value
	 */
	public static Boolean parseToBoolean(String s) {

		Boolean result = null;

		String trimedString = s.trim();

		// Only "true" or "false", in any case, is accepted. Unlike Boolean.parseBoolean, anything
		// else, including "yes", "1" or an empty string, throws instead of giving false.
		if (trimedString.equalsIgnoreCase("true")) {
			result = true;
		} else {
			if (trimedString.equalsIgnoreCase("false")) {
				result = false;
			} else {

				throw new RSPException(trimedString + " can not be parsed to boolean value!"
					, "datamodel.parameterType.notBoolean", "value", trimedString);
			}
		}

		return result;
	}

	/**
	 * Parses a string to a duration value.
	 * 
	 * @param s
	 *            the s
	 * @return the value
	 */
	public static Long parseToDuration(String s) {

		// The unit and accepted syntax of the returned long are decided by the duration format of
		// formatFactory, by default the ISO 8601 factory.
		return formatFactory.getXmlDurationFormat().parse(s.trim());
	}

	/**
	 * Parses a string to a date value; "0" is parsed to 0.
	 * 
	 * @param s
	 *            the s
	 * @return the value
	 */
	public static Long parseToDate(String s) {

		// The "0" check runs on the untrimmed string, so only an exact "0" returns 0 directly, and
		// " 0 " goes to the date format. parseToDateList has no such case.
		if (s.equals("0")) {
			return 0L;
		} else {
			return formatFactory.getXmlDateFormat().parse(s.trim());
		}
	}

	/**
	 * Parses a string to a time value.
	 * 
	 * @param s
	 *            the s
	 * @return the value
	 */
	public static Long parseToTime(String s) {

		// Time values are plain longs with no format applied, unlike dates and durations.
		// Whitespace around the number is allowed.
		return Long.parseLong(s.trim());
	}
	
	/**
	 * Parses a string to a list of integer values.
	 * 
	 * @param s
	 *            the s
	 * @return the list
	 */
	public static List<Integer> parseToIntegerList(String s) {

		List<Integer> result = new ArrayList<Integer>();

		// Empty input gives an empty list, not an error. A null string throws NullPointerException
		// here.
		if (s.length() == 0) {
			return result;
		}
		
		String trimmingValue = s.trim();

		// Whitespace-only input also gives an empty list.
		if (trimmingValue.isEmpty()) {
			return result;
		}

		if (!trimmingValue.contains(",")) {
			result.add(Integer.parseInt(trimmingValue));
		} else {
			// split drops trailing empty pieces, and the check below skips empty pieces in
			// between, so "1,,2," gives [1, 2] and "," gives an empty list. One bad element throws
			// NumberFormatException and no list is returned.
			String[] splitValues = trimmingValue.split(",");
			String preTrimmedValue;
			for (String oneValue : splitValues) {
				preTrimmedValue = oneValue.trim();
				if (!preTrimmedValue.isEmpty()) {
					result.add(Integer.parseInt(preTrimmedValue));
				}
			}
		}

		return result;
	}

	/**
	 * Parses a string to a list of double values.
	 * 
	 * @param s
	 *            the s
	 * @return the list
	 */
	public static List<Double> parseToFloatList(String s) {
		
		List<Double> result = new ArrayList<>();

		if (s.length() == 0) {
			return result;
		}

		String trimmingValue = s.trim();

		if (trimmingValue.isEmpty()) {
			return result;
		}

		if (!trimmingValue.contains(",")) {
			result.add(Double.parseDouble(trimmingValue));
		} else {
			// Same rules as the integer list: empty pieces are skipped, and the first element that
			// cannot be parsed throws NumberFormatException.
			String[] splitValues = trimmingValue.split(",");
			String preTrimmedValue;
			for (String oneValue : splitValues) {
				preTrimmedValue = oneValue.trim();
				if (!preTrimmedValue.isEmpty()) {
					result.add(Double.parseDouble(preTrimmedValue));
				}
			}
		}

		return result;
	}
	
	/**
	 * Parses a string to a list of boolean values.
	 * 
	 * @param s
	 *            the s
	 * @return the list
	 */

	public static List<Boolean> parseToBooleanList(String s) {

		List<Boolean> result = new ArrayList<Boolean>();

		if (s.length() == 0) {
			return result;
		}

		String trimmingValue = s.trim();

		if (trimmingValue.isEmpty()) {
			return result;
		}

		// Elements are matched as in parseToBoolean, so only case-insensitive "true" or "false" is
		// accepted. Any other element throws RSPException.
		if (!trimmingValue.contains(",")) {
			if (trimmingValue.equalsIgnoreCase("true")) {
				result.add(true);
			} else if (trimmingValue.equalsIgnoreCase("false")) {
				result.add(false);
			} else {
				throw new RSPException(trimmingValue + " can not be parsed to boolean list value!"
					, "datamodel.parameterType.notBooleanList", "value", trimmingValue);
			}
		} else {
			String[] splitValues = trimmingValue.split(",");
			String preTrimmedValue;
			for (String oneValue : splitValues) {
				preTrimmedValue = oneValue.trim();
				if (!preTrimmedValue.isEmpty()) {
					if (preTrimmedValue.equalsIgnoreCase("true")) {
						result.add(true);
					} else if (preTrimmedValue.equalsIgnoreCase("false")) {
						result.add(false);
					} else {
						// The message carries the whole trimmed input, not only the element that
						// failed, e.g. "true,maybe" is reported in full.
						throw new RSPException (trimmingValue + " can not be parsed to boolean list value!"
							, "datamodel.parameterType.notBooleanList", "value", trimmingValue);
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * Parses a string to a list of Duration values.
	 * 
	 * @param s
	 *            the s
	 * @return the list
	 */

	public static List<Long> parseToDurationList(String s) {

		List<Long> result = new ArrayList<Long>();

		if (s.length() == 0) {
			return result;
		}

		String trimmingValue = s.trim();

		if (trimmingValue.isEmpty()) {
			return result;
		}
		
		// The format is fetched once and reused for every element.
		RSPDurationFormat durationFormat = formatFactory.getXmlDurationFormat();

		if (!trimmingValue.contains(",")) {
			result.add(durationFormat.parse(trimmingValue));
		} else {
			String[] splitValues = trimmingValue.split(",");
			String preTrimmedValue;
			for (String oneValue : splitValues) {
				preTrimmedValue = oneValue.trim();
				if (!preTrimmedValue.isEmpty()) {
					result.add(durationFormat.parse(preTrimmedValue));
				}
			}
		}

		return result;
	}
	
	/**
	 * Parses a string to a list of Date values.
	 * 
	 * @param s
	 *            the s
	 * @return the list
	 */

	public static List<Long> parseToDateList(String s) {

		List<Long> result = new ArrayList<Long>();

		if (s.length() == 0) {
			return result;
		}

		String trimmingValue = s.trim();

		if (trimmingValue.isEmpty()) {
			return result;
		}
		
		// Unlike parseToDate, an element "0" gets no special case here and goes to the date format
		// like any other element.
		RSPDateFormat dateFormat = formatFactory.getXmlDateFormat();

		if (!trimmingValue.contains(",")) {
			result.add(dateFormat.parse(trimmingValue));
		} else {
			String[] splitValues = trimmingValue.split(",");
			String preTrimmedValue;
			for (String oneValue : splitValues) {
				preTrimmedValue = oneValue.trim();
				if (!preTrimmedValue.isEmpty()) {
					result.add(dateFormat.parse(preTrimmedValue));
				}
			}
		}

		return result;
	}
	
	/**
	 * Parses a string to a list of Time values.
	 * 
	 * @param s
	 *            the s
	 * @return the list
	 */

	public static List<Long> parseToTimeList(String s) {

		List<Long> result = new ArrayList<Long>();

		if (s.length() == 0) {
			return result;
		}

		String trimmingValue = s.trim();

		if (trimmingValue.isEmpty()) {
			return result;
		}

		// Elements are plain longs, as in parseToTime.
		if (!trimmingValue.contains(",")) {
			result.add(Long.parseLong(trimmingValue));
		} else {
			String[] splitValues = trimmingValue.split(",");
			String preTrimmedValue;
			for (String oneValue : splitValues) {
				preTrimmedValue = oneValue.trim();
				if (!preTrimmedValue.isEmpty()) {
					result.add(Long.parseLong(preTrimmedValue));
				}
			}
		}

		return result;
	}
	
	/**
	 * Parses a string to a list of String values.
	 * 
	 * @param s
	 *            the s
	 * @return the list
	 */
	public static List<String> parseToStringList(String s) {

		List<String> result = new ArrayList<String>();

		if (s.length() == 0) {
			return result;
		}

		String trimmingValue = s.trim();

		if (trimmingValue.isEmpty()) {
			return result;
		}

		if (!trimmingValue.contains(",")) {
			result.add(trimmingValue);
		} else {
			// Commas cannot be escaped, so no element can contain one. Each piece is trimmed and
			// empty pieces are dropped, e.g. " a, b ,,c " gives [a, b, c].
			String[] splitValues = trimmingValue.split(",");
			String preTrimmedValue;
			for (String oneValue : splitValues) {
				preTrimmedValue = oneValue.trim();
				if (!preTrimmedValue.isEmpty()) {
					result.add(preTrimmedValue);
				}
			}
		}

		return result;
	}
	
	/**
	 * Returns a new instance of the corresponding {@link Parameter} class with respect to the
	 * class of the given value
	 * 
	 * @param id
	 * 		The created parameter's id
	 * @param name
	 * 		The created parameter's name
	 * @param obj
	 * 		The value inserted in the parameter
	 * @return
	 * 		The created Parameter, or null if the value's class is not supported
	 */
	@SuppressWarnings("unchecked")
	public static<T> Parameter<T> getInstanceOf(String id, String name, T obj) {
		
		
		// A null value throws NullPointerException here. Classes are compared exactly. A Long
		// always becomes a TimeParameter, never a date or duration parameter, even though those
		// values are Longs too.
		Class<?> c = obj.getClass();
		
		// FloatParameter
		if (c == Double.class)
			return (Parameter<T>) new FloatParameter(id, name, (Double) obj);
		//TimeParameter
		if (c == Long.class)
			return (Parameter<T>) new TimeParameter(id, name, (Long) obj);
		//IntegerParameter
		if (c == Integer.class)
			return (Parameter<T>) new IntegerParameter(id, name, (Integer) obj);
		//BooleanParamter
		if (c == Boolean.class)
			return (Parameter<T>) new BooleanParameter(id, name, (Boolean) obj);
		//StringParamter
		if (c == String.class)
			return (Parameter<T>) new StringParameter(id, name, (String) obj);
		
		// list types
		if (List.class.isAssignableFrom(c)) {
			List<?> list = (List<?>) obj;
			// An empty list has no element class to choose a list type from, so it is rejected.
			if (list.isEmpty())
				throw new RSPException("Cannot create an instance of ListParameter"
					+ " for paramete with ID $id and name $name , as the given list is empty and no type can be inferred!",
					"datamodel.parameter.emptyListParameter", "id", id, "name", name);
			// Only the first element decides the list type, and later elements are not checked. A
			// null first element throws NullPointerException. A list of Longs becomes a
			// TimeListParameter. Element types not matched here, and any other value class such as
			// a Map, fall through to null.
			Class<?> elementType = list.get(0).getClass();
			// FloatListParameter
			if (elementType == Double.class)
				return (Parameter<T>) new FloatListParameter(id, name, (List<Double>) obj);
			// IntegerListParameter
			if (elementType == Integer.class)
				return (Parameter<T>) new IntegerListParameter(id, name, (List<Integer>) obj);
			// BooleanListParameter
			if (elementType == Boolean.class)
				return (Parameter<T>) new BooleanListParameter(id, name, (List<Boolean>) obj);
			// StringListParameter
			if (elementType == String.class)
				return (Parameter<T>) new StringListParameter(id, name, (List<String>) obj);
			// TimeListParameter
			if (elementType == Long.class)
				return (Parameter<T>) new TimeListParameter(id, name, (List<Long>) obj);
		}
		
		// ??
		return null;
	}
}
