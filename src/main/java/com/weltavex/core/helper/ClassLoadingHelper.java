/*
 * Loads classes by name and creates instances through public constructors. Each null argument
 * becomes an RSPMessages exception, and each reflection failure becomes an RSPException carrying a
 * message key and the class name. getInstanceByName chains getClassByName with a no-argument
 * constructor, and loadParameterizedDynamicClass picks a constructor by its parameter types.
 * checkClassInstance can follow any of these to confirm that the result has the expected type.
 */
package com.weltavex.core.helper;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.i18n.RSPMessages;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;

/**
 * 
 * ClassLoadingHelper
 *
 */
public class ClassLoadingHelper {

	protected static Logger logger = Logger.getLogger(ClassLoadingHelper.class);

	/**
	 * Load class by name
	 * 
	 * @param clazz
	 * @param className
	 * @return - Class<T>
	 * @throws RSPException
	 */
	public static <T> Class<T> getClassByName(Class<T> clazz, String className) {

		// checks 
		if (clazz == null) {
			// Null checks run before any reflection, so no class is loaded when an argument is
			// missing.
			throw RSPMessages.newRspMsgEx("clazz argument may not be null!");
		}
		// checks
		if (className == null) {
			throw RSPMessages.newRspMsgEx("className argument may not be null!");
		}
		try {
			// load the class by name
			@SuppressWarnings("unchecked")
			Class<T> dClass = (Class<T>) Class.forName(className);
			return dClass;
		}
		catch (ClassNotFoundException cnf) {
			// The $className placeholder in the message is paired with the "className" name and
			// the value passed after the key.
			throw new RSPException("Could not find class $className . Please check the class path", "rsp.class.notFound", "className", className, cnf);
		}
		catch (Exception e) {
			throw new RSPException("Exception by loading dynamic-class: $className", "rsp.loadDynamicClass", "className", className, e);
		}

	}

	/**
	 * Load class by name
	 * 
	 * @param className
	 * @return - Class<?>
	 * @throws RSPException
	 */
	public static Class<?> getUnknownClassByName(String className) {

		// checks
		if (className == null) {
			throw RSPMessages.newRspMsgEx("className argument may not be null!");
		}
		try {
			// load the class by name
			return Class.forName(className);
		}
		catch (ClassNotFoundException cnf) {
			throw new RSPException("Could not find class $className . Please check the class path", "rsp.class.notFound", "className", className, cnf);
		}
		catch (Exception e) {
			throw new RSPException("Exception by loading dynamic-class: $className", "rsp.loadDynamicClass", "className", className, e);
		}
	}

	/**
	 * Create an instance of the class
	 * 
	 * @param clazz
	 * @return - T
	 * @throws RSPException
	 */
	public static <T> T getInstance(Class<T> clazz) {

		// checks
		if (clazz == null) {
			throw RSPMessages.newRspMsgEx("clazz argument may not be null!");
		}
		try {

			// Needs a public no-argument constructor; a missing one, or an exception thrown by the
			// constructor, falls into the last catch.
			return clazz.getConstructor().newInstance();
		}
		catch (IllegalAccessException ia) {
			throw new RSPException("Could not access the class $className", "rsp.class.notAccess", "className", clazz.getName(), ia);
		}
		catch (InstantiationException ins) {
			// Reached when the class is abstract, so its constructor cannot be invoked.
			throw new RSPException("Could not instantiate the class $className", "rsp.class.notInstantiate", "className", clazz.getName(), ins);
		}
		catch (Exception e) {
			throw new RSPException("Exception by loading dynamic-class: $className", "rsp.loadDynamicClass", "className", clazz.getName(), e);
		}

	}

	/**
	 * Load class by name and create an instance
	 * 
	 * @param clazz
	 * @param className
	 * @return - T
	 * @throws RSPException
	 */
	public static <T> T getInstanceByName(Class<T> clazz, String className) {

		// checks
		if (clazz == null) {
			throw RSPMessages.newRspMsgEx("clazz argument may not be null!");
		}
		// checks
		if (className == null) {
			throw RSPMessages.newRspMsgEx("className argument may not be null!");
		}
		try {
			// - create - new class-class instance
			Class<T> dClass = getClassByName(clazz, className);
			// Same constructor rule as getInstance; loading goes through getClassByName, so its
			// null checks run again.
			return dClass.getConstructor().newInstance();
		}
		catch (IllegalAccessException ia) {
			throw new RSPException("Could not access the class $className", "rsp.class.notAccess", "className", className, ia);
		}
		catch (InstantiationException ins) {
			throw new RSPException("Could not instantiate the class $className", "rsp.class.notInstantiate", "className", className, ins);
		}
		catch (Exception e) {
			throw new RSPException("Exception by loading dynamic-class: $className", "rsp.loadDynamicClass", "className", className, e);
		}

	}

	/**
	 * Load parameterized dynamic classe
	 * 
	 * @param clazz
	 * @param className
	 * @param clazzTypes
	 * @param args
	 * @return - T
	 * @throws RSPException
	 */
	public static <T> T loadParameterizedDynamicClass(Class<T> clazz, String className, Class<?>[] clazzTypes, Object... args) {

		// checks
		if (clazz == null) {
			throw RSPMessages.newRspMsgEx("clazz argument may not be null!");
		}
		// checks
		if (className == null) {
			throw RSPMessages.newRspMsgEx("className argument may not be null!");
		}
		// checks
		if (clazzTypes == null) {
			throw RSPMessages.newRspMsgEx("clazzTypes argument may not be null!");
		}
		// checks args
		if (args == null) {
			// A varargs call with no extra arguments passes an empty array, so this check fails
			// only when null is passed explicitly.
			throw RSPMessages.newRspMsgEx("args argument may not be null!");
		}
		try {
			@SuppressWarnings("unchecked")
			Class<T> dClass = (Class<T>) Class.forName(className);
			// getConstructor matches a public constructor whose parameter types equal clazzTypes
			// exactly and in order; for example, {String.class} with args "x" calls a public
			// constructor taking one String.
			Constructor<T> constructor = dClass.getConstructor(clazzTypes);

			// Each failure caught below uses the same rsp.loadDynamicClass key; an
			// IllegalArgumentException from arguments that do not fit the types is not caught and
			// reaches the caller unwrapped.
			return constructor.newInstance(args);
		}
		catch (ClassNotFoundException cnf) {
			throw new RSPException("Exception by loading dynamic-class: $className", "rsp.loadDynamicClass", "className", className, cnf);
		}
		catch (NoSuchMethodException nme) {
			throw new RSPException("Exception by loading dynamic-class: $className", "rsp.loadDynamicClass", "className", className, nme);
		}
		catch (InvocationTargetException invocA) {
			// Wraps whatever the constructor itself threw; the wrapper, not the constructor's own
			// exception, is passed on as the cause argument.
			throw new RSPException("Exception by loading dynamic-class: $className", "rsp.loadDynamicClass", "className", className, invocA);
		}
		catch (IllegalAccessException illeg) {
			throw new RSPException("Exception by loading dynamic-class: $className", "rsp.loadDynamicClass", "className", className, illeg);
		}
		catch (InstantiationException instant) {
			throw new RSPException("Exception by loading dynamic-class: $className", "rsp.loadDynamicClass", "className", className, instant);
		}

	}

	/**
	 * Check Class Instance
	 * 
	 * @param obj
	 * @param clazz
	 * @throws RSPException
	 */
	public static <T> void checkClassInstance(Object obj, Class<T> clazz) {

		// checks
		if (obj == null) {
			throw RSPMessages.newRspMsgEx("obj argument may not be null!");
		}

		// checks
		if (clazz == null) {
			throw RSPMessages.newRspMsgEx("clazz argument may not be null!");
		}

		// object must be an instance of the expected class
		if (!clazz.isInstance(obj))
			throw new RSPException("Loaded class $actualClassName is not expected instance of $expectedClassName", "rsp.wronginstance",
			// $actualClassName
				"$actualClassName", obj.getClass().getName(),
				// $expectedClassName
				"$expectedClassName", clazz.getName());
	}
}
