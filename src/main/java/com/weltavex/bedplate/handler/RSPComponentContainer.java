package com.weltavex.bedplate.handler;

import com.weltavex.core.base.RSPComponentLifecycle;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.init.FeatherliteState;
import com.weltavex.core.base.init.KeepAliveMutex;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.helper.ClassLoadingHelper;
import com.weltavex.core.xmlio.XMLImport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * Holds the server's components. setup reads the container file, a root element with one
 * <code>Component key="..." class="..."</code> element per component, creates each class through
 * its public no-argument constructor and registers it under its key. initialize and run go through
 * the configured components in file order, stop and shutdown in reverse order.
 */
public class RSPComponentContainer implements RSPComponentContainerMXBean {

	private static final Logger logger = Logger.getLogger(RSPComponentContainer.class);

	private static final RSPComponentContainer instance = new RSPComponentContainer();

	/**
	 * All registered objects by key: the configured components and what components add at run
	 * time, such as the agent's element maps.
	 */
	private final Map<String, Object> components = new LinkedHashMap<String, Object>();

	/**
	 * The configured components alone, in file order; only these are driven through the lifecycle,
	 * the element maps are driven by the agent that created them.
	 */
	private final Map<String, RSPComponentLifecycle> configured = new LinkedHashMap<String, RSPComponentLifecycle>();

	private final LicenseHandler licenseHandler = new TrustfulLicenseHandler();

	/**
	 * User name -> that user's element maps by key, used in multi-session mode.
	 */
	@SuppressWarnings("rawtypes")
	private Map<String, Map<String, ElementMap>> elementMapOfMap = new ConcurrentHashMap<String, Map<String, ElementMap>>();

	private RSPComponentContainer() {
	}

	public static RSPComponentContainer getInstance() {
		return instance;
	}

	public void setup(String configDir, String fileName) {
		Element root = XMLImport.parseXMLFile(configDir, fileName).getRootElement();
		for (Object o : root.elements("Component")) {
			Element element = (Element) o;
			String key = element.attributeValue("key");
			String className = element.attributeValue("class");
			RSPComponentLifecycle component = ClassLoadingHelper.getInstanceByName(RSPComponentLifecycle.class, className);
			configured.put(key, component);
			components.put(key, component);
			logger.info("Registered component " + key + ": " + className);
		}
	}

	public void initialize() {
		forward("initialize", RSPComponentLifecycle::initializeRSP);
	}

	public void run() {
		forward("run", RSPComponentLifecycle::runRSP);
	}

	public void stop() {
		FeatherliteState.setState(FeatherliteState.STOPPING);
		backward("stop", RSPComponentLifecycle::stopRSP);
	}

	/**
	 * Releases the keep-alive mutex at the end, so that a start blocked on it returns.
	 */
	public void shutdown() {
		FeatherliteState.setState(FeatherliteState.SHUTTINGDOWN);
		backward("shut down", RSPComponentLifecycle::shutdownRSP);
		FeatherliteState.setState(FeatherliteState.SHUTDOWN);
		KeepAliveMutex.getInstance().release();
	}

	/**
	 * The first component that fails ends the step: its exception, or an RSPException when it
	 * returns false, reaches the caller.
	 */
	private void forward(String step, Predicate<RSPComponentLifecycle> action) {
		for (Map.Entry<String, RSPComponentLifecycle> entry : configured.entrySet()) {
			logger.info("Component " + entry.getKey() + ": " + step);
			if (!action.test(entry.getValue())) {
				throw new RSPException("Component $key failed to " + step, "rsp.container.component.failed", "key", entry.getKey());
			}
		}
	}

	/**
	 * A failing component is logged and the remaining ones still get the step.
	 */
	private void backward(String step, Predicate<RSPComponentLifecycle> action) {
		List<Map.Entry<String, RSPComponentLifecycle>> entries = new ArrayList<Map.Entry<String, RSPComponentLifecycle>>(configured.entrySet());
		Collections.reverse(entries);
		for (Map.Entry<String, RSPComponentLifecycle> entry : entries) {
			logger.info("Component " + entry.getKey() + ": " + step);
			try {
				if (!action.test(entry.getValue())) {
					logger.error("Component " + entry.getKey() + " failed to " + step);
				}
			} catch (Exception e) {
				logger.error("Component " + entry.getKey() + " failed to " + step + ": " + e.getLocalizedMessage(), e);
			}
		}
	}

	public RSPComponentLifecycle get(String key) {
		return (RSPComponentLifecycle) components.get(key);
	}

	public Map<String, Object> getComponents() {
		return components;
	}

	public LicenseHandler getLicenseHandler() {
		return licenseHandler;
	}

	@SuppressWarnings("rawtypes")
	public Map<String, Map<String, ElementMap>> getElementMapOfMap() {
		return elementMapOfMap;
	}

	@SuppressWarnings("rawtypes")
	public void setElementMapOfMap(Map<String, Map<String, ElementMap>> elementMapOfMap) {
		this.elementMapOfMap = elementMapOfMap;
	}

	@Override
	public String getState() {
		return FeatherliteState.getState().name();
	}

	@Override
	public List<String> getComponentKeys() {
		return new ArrayList<String>(components.keySet());
	}

	@Override
	public int getComponentCount() {
		return components.size();
	}
}
