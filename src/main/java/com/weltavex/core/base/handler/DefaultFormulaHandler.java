package com.weltavex.core.base.handler;

import com.weltavex.core.base.AbstractComponentLifecycle;
import com.weltavex.core.base.RSPComponentLifecycle;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.formula.Formula;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.helper.ClassLoadingHelper;
import com.weltavex.core.i18n.RSPMessages;
import com.weltavex.core.xmlio.XMLImport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * DefaultFormulaHandler extends from AbstractComponentLifecycle and registers itself at
 * the RSPContainer for the lifecycle operations. It reads its configuration file, which
 * is defined by Property {@value #PROP_RSP_DEFAULT_FORMULA_CONFIGURATION} on initializeContainer,
 * for components supporting formulas and adds them to the following map.
 */
public class DefaultFormulaHandler extends AbstractComponentLifecycle
implements RSPComponentLifecycle, FormulaHandler {

	private static final long serialVersionUID = 1L;

	public final static String PROP_RSP_DEFAULT_FORMULA_CONFIGURATION =
			"rsp.defaultFormulaConfiguration";

	private String filename;

	/**
	 * Map which maps component keys (used as keys in XMLs) to their implementing class,
	 * as read from the configuration file. No formula objects are instantiated here yet.
	 */
	private Map<String, Class<Formula>> classes = new HashMap<String, Class<Formula>>();

	/**
	 * Returns a new instance of the formula registered for the given component key.
	 * @param compName component's key
	 * @return the matching formula implementation for the designated component's key
	 *         or null, if no explicitly designated component for key was found.
	 */
	@Override
	public Formula getFormulaBy(String compName) {
		// An unknown key yields null rather than an exception.
		Class<Formula> tmp = classes.get(compName);
		if (tmp != null) {
			return ClassLoadingHelper.getInstance(tmp);
		} else {
			return null;
		}
	}

	@Override
	public void initializeContainer() {

		final String configPath = RSPContainerHelper.getConfigPath();

		this.filename = RSPConfig.getProperty(
				DefaultFormulaHandler.class.getName(),
				DefaultFormulaHandler.PROP_RSP_DEFAULT_FORMULA_CONFIGURATION,
				null);
		// The file name is resolved relative to the container's config path.
		File file = new File(configPath + "/" + this.filename);
		if (!file.exists()) {
			throw new RSPException(
					"[" + DefaultFormulaHandler.class.getName() + "] Configuration file "
							+ file.getAbsolutePath() + " was not found",
					"rsp.configuration.file.notfound",
					"context", DefaultFormulaHandler.class.getName(),
					"file", file.getAbsolutePath());
		} else {

			Element configElementList = XMLImport.parseXMLFile(configPath, filename).getRootElement();

			// get the values from the xml config file
			@SuppressWarnings("unchecked")
			List<Element> list = configElementList.elements("component-implementation");
			//no order is enforced here
			for (Iterator<Element> it = list.iterator(); it.hasNext();) {
				Element element = it.next();
				String key = element.attributeValue("key");
				// Both the key and class attributes must be non-empty. Either one missing aborts
				// the whole initialization.
				if (key == null || key.isEmpty()) {
					throw RSPMessages.newRspMsgEx(
							"key missing for a component in the formula configuration file " + file.getAbsolutePath());
				}
				String className = element.attributeValue("class");
				if (className == null || className.isEmpty()) {
					throw RSPMessages.newRspMsgEx(
							"class definition missing for formula definition with key " + key);
				}
				logger.info("adding component " + key + " " + className);

				Class<?> tmpclass;
				try {
					tmpclass = Class.forName(className);
					@SuppressWarnings("unchecked")
					Class<Formula> cformula = (Class<Formula>) tmpclass;
					// A key that appears twice in the file keeps the class of its last entry.
					classes.put(key, cformula);
				} catch (ClassNotFoundException e) {
					// An unknown class aborts the sequence. Keys registered from earlier entries
					// stay in the map.
					String msg = "Could not find component = " + className + " configured with key = "
							+ key + "." + "\nStopping the initialization sequence!";
					logger.error(msg);
					throw new RSPException(msg,
							"rsp.rsp.component.notFound",
							"className", className, "key", key);
				}
			}
		}
		logger.info("Finished class loading. Setup the initialize sequence:");
	}

	@Override
	public boolean initializeRSP() {
		// Each call re-reads the file into the same map. Keys added through setFormula remain
		// unless the file defines them again.
		initializeContainer();
		return true;
	}

	@Override
	public boolean runRSP() {

		return true;
	}

	@Override
	public boolean shutdownRSP() {

		return true;
	}

	@Override
	public boolean stopRSP() {

		return true;
	}

	/**
	 * get component key list
	 */
	@Override
	public List<String> getKeyList() {
		// Returns a snapshot, so changing the returned list does not alter the registry.
		return new ArrayList<String>(this.classes.keySet());
	}

	@Override
	public String getFilename() {
		return filename;
	}

	@Override
	public void setFilename(String filename) {
		this.filename = filename;
	}

	@Override
	public Map<String, Class<Formula>> getClasses() {
		// Returns the live map. Changes made through it alter what getFormulaBy and getFormulas
		// resolve.
		return classes;
	}

	/**
	 * gets new instances of all registered formulas
	 * @return map of formulas, where the key is the component key
	 */
	@Override
	public Map<String, Formula> getFormulas() {
		Map<String, Formula> mapF = new HashMap<String, Formula>();
		for(String key : this.classes.keySet()) {
			// Creates one new instance per key on every call.
			mapF.put(key, ClassLoadingHelper.getInstance(this.classes.get(key)));
		}
		return mapF;
	}

	/**
	 * set the formula of a column/ component
	 * @param componentName string of column/ component
	 * @param formula formula to set
	 */
	@Override
	public void setFormula(String componentName, Class<Formula> formula) {
		this.classes.put(componentName, formula);
	}

}
