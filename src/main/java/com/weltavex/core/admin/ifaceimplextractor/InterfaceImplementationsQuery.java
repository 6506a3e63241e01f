package com.weltavex.core.admin.ifaceimplextractor;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.query.AbstractRSPQuery;
import com.weltavex.core.base.query.RSPNavigator;
import com.weltavex.core.base.query.RSPSelector;
import com.weltavex.core.helper.ClassLoadingHelper;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.clapper.util.classutil.ClassFinder;
import org.clapper.util.classutil.ClassInfo;

/**
 * <p>
 * This query returns a list of {@link Class}es which implement the given
 * interface or directly extend the given abstract class
 * </p>
 * 
 */
public class InterfaceImplementationsQuery extends
		AbstractRSPQuery<Class<?>> {

	private static final long serialVersionUID = 1L;

	private String interfaceName;

	private String abstractClassName;

	private boolean useClassPath;

	private List<File> jarFileList;

	private List<Class<?>> result;

	/**
	 * @param interfaceName
	 *            the name of the interface for which implementations will be
	 *            found
	 * @param abstractClassName
	 *            will also search for direct extensions of this
	 *            abstractClassName in addition to the interface
	 */
	public InterfaceImplementationsQuery(String interfaceName, String abstractClassName) {
		if (interfaceName == null) {
			String msg = "interfaceName may not be null";
			RSPException e = new RSPException(msg, "rsp.message");
			e.addProperty("message", msg);
			throw e;
		}
		this.interfaceName = interfaceName;
		this.abstractClassName = abstractClassName;
		this.useClassPath = false;
	}

	/**
	 * Setter which determines if the system class path should be searched for
	 * the interface implementations
	 * 
	 * @param useClassPath
	 *            boolean which determines if the system class path should be
	 *            searched for the interface implementations
	 */
	public void setUseClassPath(boolean useClassPath) {
		this.useClassPath = useClassPath;
	}

	/**
	 * Setter which sets a {@link List} of {@link File}s to be searched for the
	 * interface implementations
	 * 
	 * @param jarFileList
	 *            a {@link List} of {@link File}s to be searched for the
	 *            interface implementations
	 */
	public void setJarFileList(List<File> jarFileList) {
		this.jarFileList = jarFileList;
	}

	@Override
	public void addANDSelector(RSPSelector<Class<?>> rspSelector) {
		String msg = "addSelector() not supported for "
				+ getClass().getName();
		RSPException e = new RSPException(msg, "rsp.notSupported");
		e.addProperty("methodName", "addSelector()");
		e.addProperty("className", getClass().getName());
		throw e;
	}

	@Override
	public List<Class<?>> doQuery() {
		ClassFinder classFinder = new ClassFinder();
		if (this.useClassPath)
			classFinder.addClassPath();
		if (this.jarFileList != null && this.jarFileList.size() > 0) {
			for (File file : this.jarFileList) {
				classFinder.add(file);
			}
		}
		Collection<ClassInfo> classFileList = new LinkedList<>();
		classFinder.findClasses(classFileList);
		this.result = new LinkedList<>();
		for (ClassInfo classInfo : classFileList) {
			// skip not instantiateable
			if (Modifier.isAbstract(classInfo.getModifier()))
				continue;
			// if direct subclass of given abstract class, add class
			if (classInfo.getSuperClassName() != null
					&& classInfo.getSuperClassName().equals(abstractClassName)) {
				Class<?> unknownClassByName = ClassLoadingHelper.getUnknownClassByName(classInfo
						.getClassName());
				this.result.add(unknownClassByName);
				continue;
			}
			// if implements interface, add class
			for (String interfaceName : classInfo.getInterfaces()) {
				if (interfaceName.equals(this.interfaceName)) {
					Class<?> unknownClassByName = ClassLoadingHelper.getUnknownClassByName(classInfo
							.getClassName());
					this.result.add(unknownClassByName);
					break;
				}
			}
		}
		return this.result;
	}

	@Override
	public List<Class<?>> getResult() {
		return this.result;
	}

	@Override
	public void setComparator(Comparator<Class<?>> rspComparator) {
		String msg = "setComparator() not supported for "
				+ getClass().getName();
		RSPException e = new RSPException(msg, "rsp.notSupported");
		e.addProperty("methodName", "setComparator()");
		e.addProperty("className", getClass().getName());
		throw e;
	}

	@Override
	public void setNavigator(RSPNavigator<Class<?>> navigator) {
		String msg = "setNavigator() not supported for "
				+ getClass().getName();
		RSPException e = new RSPException(msg, "rsp.notSupported");
		e.addProperty("methodName", "setNavigator()");
		e.addProperty("className", getClass().getName());
		throw e;
	}
}
