/*
 * Models one Service implementation for reflective argument editing. reflectArguments finds the
 * service's public nested class that directly implements ServiceArgument and builds one
 * ServiceArgumentWrapper per public field, keyed by field name. Callers then set values on those
 * wrappers, and fillServiceArgumentValues copies them into the argument instance. That instance
 * comes lazily from a lazily created service. reflectArguments must run first because it sets
 * argumentClazz, which the fill step uses to look up fields.
 */
package com.weltavex.core.admin.ifaceimplextractor;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.service.Service;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.helper.ClassLoadingHelper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The {@link ServiceWrapper} is the model for a {@link Service}
 * implementation
 *
 */
public class ServiceWrapper {

	private static final Logger logger = Logger.getLogger(ServiceWrapper.class);

	private Class<?> serviceClazz;
	private Class<?> argumentClazz;

	/**
	 * Keyed by field name; filled by reflectArguments.
	 */
	private Map<String, ServiceArgumentWrapper> serviceArgumentsMap;

	private Service service;

	private ServiceArgument serviceArgument;

	/**
	 * Creates a wrapper for the given {@link Service} implementation class
	 * 
	 * @param clazz
	 *            service class
	 */
	public ServiceWrapper(Class<?> clazz) {

		// Rejects any class that is not a Service, so the cast in getService cannot fail.
		if (!Service.class.isAssignableFrom(clazz)) {
			String msg = "The class " + clazz.getName() + " is not a "
					+ Service.class.getName() + " implementation!";
			RSPException e = new RSPException(msg, "rsp.message");
			e.addProperty("message", msg);
			throw e;
		}

		this.serviceClazz = clazz;
		this.serviceArgumentsMap = new HashMap<String, ServiceArgumentWrapper>();
	}

	public String getClassName() {
		return this.serviceClazz.getName();
	}

	public Map<String, ServiceArgumentWrapper> getServiceArgumentsMap() {
		return this.serviceArgumentsMap;
	}

	public Service getService() {
		if (this.service == null) {
			// Created once and cached; later calls return the same instance.
			this.service = (Service) ClassLoadingHelper.getInstance(this.serviceClazz);
		}
		return this.service;
	}

	public ServiceArgument getServiceArgument() {
		if (this.serviceArgument == null) {
			// Cached so values written by fillServiceArgumentValues stay on the instance callers
			// later read.
			this.serviceArgument = getService().getArgumentInstance();
		}
		return this.serviceArgument;
	}

	/**
	 * we have set the wrapper fields...update the argument with the appropriate
	 * values
	 */
	@SuppressWarnings("rawtypes")
	public void fillServiceArgumentValues() {
		// Ensures serviceArgument exists before any field is written into it.
		getServiceArgument();
		try {
			for (ServiceArgumentWrapper argumentWrapper : this.serviceArgumentsMap
					.values()) {
				logger.info("Setting argument field "
						+ argumentWrapper.getName() + " to value "
						+ argumentWrapper.getValue());
				Field field = this.argumentClazz.getField(argumentWrapper
						.getName());

				Class type = field.getType();
				// Non-primitive fields receive the wrapper's value as-is, without conversion.
				if (!type.isPrimitive()) {
					field.set(this.serviceArgument, argumentWrapper.getValue());
				} else if (argumentWrapper.getValue() instanceof String) {
					String stringValue = (String) argumentWrapper.getValue();
					if (type.equals(String.class)) {
						field.set(this.serviceArgument, stringValue);
					} else {
						// don't deal with empty values for primitive types
						// i.e. a String with zero length
						if (stringValue.length() == 0)
							continue;

						// Each primitive type is parsed from the text. For example "42" on an int
						// gives 42, "yes" on a char gives 'y', and on a boolean only "true", in
						// any case, gives true.
						if (type.equals(boolean.class)) {
							field.set(this.serviceArgument,
									Boolean.parseBoolean(stringValue));
						} else if (type.equals(char.class)) {
							field.set(this.serviceArgument,
									stringValue.charAt(0));
						} else if (type.equals(short.class)) {
							field.set(this.serviceArgument,
									Short.parseShort(stringValue));
						} else if (type.equals(int.class)) {
							field.set(this.serviceArgument,
									Integer.parseInt(stringValue));
						} else if (type.equals(long.class)) {
							field.set(this.serviceArgument,
									Long.parseLong(stringValue));
						} else if (type.equals(float.class)) {
							field.set(this.serviceArgument,
									Float.parseFloat(stringValue));
						} else if (type.equals(double.class)) {
							field.set(this.serviceArgument,
									Double.parseDouble(stringValue));
						}
					}
				} else {
					// A primitive field whose value is not a String cannot be parsed. The
					// exception thrown here is caught by the generic handler below and rethrown
					// wrapped in a new RSPException.
					String msg = "The argument " + argumentWrapper.getName()
							+ " is a primitive type " + type.getName()
							+ ". wrapper is must thus be a String for parsing: "
							+ argumentWrapper.getValue();
					RSPException e = new RSPException(msg, "rsp.message");
					e.addProperty("message", msg);
					throw e;
				}
			}
		} catch (NoSuchFieldException e) {
			logger.error(e, e);
			String msg = "Could not update a field on service argument "
					+ this.argumentClazz.getName()
					+ " due to underlying exception: "
					+ e.getLocalizedMessage();
			RSPException exception = new RSPException(msg, "rsp.message", e);
			exception.addProperty("message", msg);
			throw exception;
		} catch (Exception e) {
			logger.error(e, e);
			String msg = "Could not update a field on service argument "
					+ this.argumentClazz.getName()
					+ " due to underlying exception: "
					+ e.getLocalizedMessage();
			RSPException exception = new RSPException(msg, "rsp.message", e);
			exception.addProperty("message", msg);
			throw exception;
		}
	}

	public void reflectArguments() {
		// getClasses lists the public member classes, including inherited ones.
		Class<?>[] classes = this.serviceClazz.getClasses();
		search: for (Class<?> clazz : classes) {
			Class<?>[] interfaces = clazz.getInterfaces();
			for (Class<?> interfaze : interfaces) {
				// Matches by interface name and only among directly declared interfaces. The first
				// matching class wins.
				if (interfaze.getName().equals(
						ServiceArgument.class.getName())) {
					this.argumentClazz = clazz;
					break search;
				}
			}
		}
		// Without a matching nested class no arguments can be described, so this fails
		// immediately.
		if (this.argumentClazz == null) {
			String msg = "The service class: "
					+ this.serviceClazz.getName()
					+ " does not have an inner argument class which implements "
					+ ServiceArgument.class.getName();
			RSPException exception = new RSPException(msg, "rsp.message");
			exception.addProperty("message", msg);
			throw exception;
		}

		// getFields returns public fields only, including inherited ones.
		Field[] fields = this.argumentClazz.getFields();
		for (Field field : fields) {
			ServiceArgumentWrapper argumentWrapper = new ServiceArgumentWrapper();
			argumentWrapper.setName(field.getName());
			argumentWrapper.setType(field.getType());
			// put replaces any existing entry of the same name, so a second call to
			// reflectArguments discards values already set on the wrappers.
			this.serviceArgumentsMap.put(field.getName(), argumentWrapper);
		}

		logger.info("Reflecting "+ this.serviceArgumentsMap.size() +" arguments");
	}
}
