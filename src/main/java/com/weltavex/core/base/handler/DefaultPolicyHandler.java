/*
 * Keeps a registry of policy classes grouped first by type name and then by key, read from an XML
 * file and handed out as instances on request. Loading replaces the whole registry. Each child of
 * the root element names a type, and each of its children gives a key and a class attribute. A
 * class is registered only if an instance of it passes verify(). getPolicy and getPoliciesBy turn
 * stored classes into objects through ClassLoadingHelper, and saveConfiguration writes the
 * registry back in the layout the loader reads. The methods that read or change the registry are
 * synchronized on the handler, so lookups do not interleave with a reload.
 */
package com.weltavex.core.base.handler;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.policy.Policy;
import com.weltavex.core.helper.ClassLoadingHelper;
import com.weltavex.core.i18n.RSPMessages;
import com.weltavex.core.xmlio.XMLExport;
import com.weltavex.core.xmlio.XMLImport;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * Default implementation of policy handler
 */
public class DefaultPolicyHandler implements PolicyHandler {

    private static final long serialVersionUID = 1L;

    /**
     * Property read from RSPConfig under this class's name; its value is a file name that
     * loadConfiguration() resolves against the container's config path.
     */
    public static final String PROP_RSP_DEFAULT_POLICY_CONFIGURATION = "rsp.defaultPolicyConfiguration";

    /**
     * Key used when getPolicy is called with a null key; removePolicy refuses to remove an entry
     * under this key.
     */
    private static final String DEFAULT_KEY = "Default";
    
    /**
     * Holds the file name last read from the configuration property by loadConfiguration();
     * loadConfiguration(String) leaves it unchanged.
     */
    public String filename;

    /**
     * Map consists of Map of policies for each type
     */
    protected Map<String, Map<String, Class<Policy>>> policies = new HashMap<String, Map<String, Class<Policy>>>();

    @Override
    public synchronized Policy getPolicy(final String key, final String type) {
        // A null key falls back to DEFAULT_KEY; for example getPolicy(null, "T") looks up the
        // entry "Default" in the map of type "T".
        String policyKey = key;
        
        // check if key exists
        if (policyKey == null)
            policyKey = DEFAULT_KEY;
        Map<String, Class<Policy>> map = policies.get(type);
        // if map does not exist -> error
        if (map == null) {
            String errorMessage = "There are no Policies for the type: " + type;
            RSPException e = new RSPException(errorMessage, "rsp.policyConfiguration.noForType");
            e.addProperty("type", type);
            throw e;
        }
        Class<Policy> clazz = map.get(policyKey);
        // lookup for class with key-value 
        if (clazz == null) {
            // This is a reference comparison, so it is true when the null key was replaced above
            // with the constant; a key built at runtime, even one equal to "Default", takes the
            // second branch and is reported as that key.
            if (policyKey == DEFAULT_KEY) {
                String errorMessage = "The key is null, but no policy of type " + type
                        + " is registered in the container with key " + DEFAULT_KEY + "!";
                RSPException e = new RSPException(errorMessage, "rsp.policyConfiguration.noDefaultForType");
                e.addProperty("type", type);
                throw e;
            } else {
                // Here key is not null, because a null key became DEFAULT_KEY and was handled by
                // the branch above, so concat(key) has a value to append.
                String errorMessage = "No policy of type ".concat(type).concat(" was found with the key ").concat(key)
                        .concat("!");
                RSPException e = new RSPException(errorMessage, "rsp.policyConfiguration.noForKey");
                e.addProperty("key", key);
                e.addProperty("type", type);
                throw e;
            }
        }
        // The caller receives an object produced from the stored class by ClassLoadingHelper, not
        // the class itself.
        return ClassLoadingHelper.getInstance(clazz);
    }

    /**
     * Per-type maps are only created while loading the configuration, so the type must already be
     * registered; within it the key is added or its class replaced.
     */
    @Override
    public synchronized void setPolicy(final String type, final String key, final Class<Policy> clazz) {
        // set policy
        policies.get(type).put(key, clazz);
    }

    /**
     * build structure of Policies
     * @param rootElm root element
     */
    private synchronized void initializePolicyByType(final Element rootElm) {
        // iterate policy types
        for (Iterator<?> typeIter = rootElm.elementIterator(); typeIter.hasNext();) {
            Element typeElm = (Element) typeIter.next();
            // get policy type
            String policyType = typeElm.getName();
            Map<String, Class<Policy>> policyMap = new HashMap<String, Class<Policy>>();
            // The type map is registered before its entries are read, so a type with no valid
            // policies still appears in getPolicyTypes() with an empty map, and an exception below
            // leaves the types read so far in place.
            policies.put(policyType, policyMap);
            // iterate policies
            for (Iterator<?> policyIter = typeElm.elementIterator(); policyIter.hasNext();) {
                Element policyElm = (Element) policyIter.next();
                // read key-value of policy
                String key = policyElm.attributeValue("key");
                // Key and class attributes are both required; a missing or empty one aborts the
                // whole load with an exception naming the type.
                if (key == null || key.isEmpty())
                    throw RSPMessages.newRspMsgEx("key missing for a policy definition for type " + policyType);

                // read class
                String className = policyElm.attributeValue("class");
                if (className == null || className.isEmpty())
                    throw RSPMessages.newRspMsgEx("class definition missing for policy definition with key " + key
                            + " under type " + policyType);

                // getPolicyClass returns null when the trial instance fails verify(); such an
                // entry is skipped below without error, so its key is simply absent from the map.
                Class<Policy> clazz = null;
                logger.info("adding policy [".concat(policyType).concat("] ").concat(key).concat(" ").concat(className));
                // A load failure is logged with type, key and class name and then rethrown, so one
                // unloadable class stops the remaining elements from being read.
                try {
                    // load policy class
                    clazz = getPolicyClass(className);
                } catch (RSPException e) {
                    logger.error("Could not add class of type [" + policyType + "]" + ", key [" + key + "] class name ["
                            + className + "]: error loading class " + className);
                    throw e;
                }

                // add class to policy map
                if (clazz != null)
                    policyMap.put(key, clazz);
            }
        }
    }

    @Override
    public boolean initializeRSP() {
        // Container start-up loads the configuration; the other lifecycle steps below do nothing
        // and report success.
        loadConfiguration();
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
    
    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    @Override
    public synchronized Map<String, Map<String, Class<Policy>>> getPolicies() {
        synchronized (policies) {
            // Only the outer map is copied; the per-type maps inside are the same objects the
            // handler keeps, so changes made to them reach the registry.
            return new HashMap<String, Map<String, Class<Policy>>>(policies);
        }
    }

    @Override
    public synchronized Map<String, Policy> getPoliciesBy(final String type) {
        // Each key gets its own object built from its class; unlike getPolicy, an unknown type is
        // not an error.
        Map<String, Policy> result = new HashMap<String, Policy>();
        // get policies
        Map<String, Class<Policy>> map = policies.get(type);
        // unknown type -> empty map
        if (map == null)
            return new HashMap<String, Policy>();
        // build Policies
        for (String key : map.keySet()) {
            result.put(key, ClassLoadingHelper.getInstance(map.get(key)));
        }
        return result;
    }

    @Override
    public synchronized Set<String> getPolicyTypes() {
        Set<String> keys = policies.keySet();
        // A copy is returned so callers can iterate it while the registry is reloaded or changed.
        return new HashSet<String>(keys);
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public Class<Policy> getPolicyClass(String className) {
        // The class is loaded and then instantiated once just to call verify(); that trial
        // instance is not kept.
        Class<Policy> policyClass = ClassLoadingHelper.getClassByName(Policy.class, className);
        
        Policy policy = ClassLoadingHelper.getInstanceByName(policyClass, className);
        if (policy.verify())
            return policyClass;
        
        return null;
    }

    /**
     * reload current configuration of policies
     */
    @Override
    public synchronized void loadConfiguration() {
        String configPath = RSPContainerHelper.getConfigPath();
        // get filename from config
        filename = RSPConfig.getProperty(DefaultPolicyHandler.class.getName(), PROP_RSP_DEFAULT_POLICY_CONFIGURATION,
                null);
        // If the property is unset, its null default is concatenated, so the path ends in "null"
        // and the existence check in loadConfigurationFromFile throws.
        loadConfigurationFromFile(configPath + "/" + filename);
    }
    
    private void loadConfigurationFromFile(String filePath) {
        logger.info("reload the policy configuration from file " + filename);
        File file = new File(filePath);
        // The missing-file check runs before the registry is replaced, so a bad path leaves the
        // previously loaded policies untouched.
        if (!file.exists())
            throw new RSPException("[" + DefaultPolicyHandler.class.getName() + "] Configuration file "
                    + file.getAbsolutePath() + " was not found", "rsp.configuration.file.notfound", "context",
                    DefaultPolicyHandler.class.getName(), "file", file.getAbsolutePath());

        // build policies
        policies = new HashMap<String, Map<String, Class<Policy>>>();
        // From this point the registry starts empty; if parsing or a policy definition fails,
        // policies stays partly filled rather than reverting.
        Document doc = XMLImport.parseXMLFile(file.getParent(), file.getName());
        Element rootElec = doc.getRootElement();

        initializePolicyByType(rootElec);
    }

    /**
     * save current configuration of policies to disk
     */
    @Override
    public synchronized void saveConfiguration(String path) {
        Document document = DocumentFactory.getInstance().createDocument();
        // The layout matches what initializePolicyByType reads: a root element, one child named
        // after each type, and one Policy element per key with key and class attributes; the
        // loader does not check the root or Policy element names.
        Element rootElm = DocumentFactory.getInstance().createElement("container");
        document.setRootElement(rootElm);
        Set<String> types = policies.keySet();
        for (String type : types) {
            Element typeElm = DocumentFactory.getInstance().createElement(type);
            rootElm.add(typeElm);
            Map<String, Class<Policy>> policyMap = policies.get(type);
            Set<String> keys = policyMap.keySet();
            for (String key : keys) {
                String policyName = policyMap.get(key).getName();
                Element pElm = DocumentFactory.getInstance().createElement("Policy");
                pElm.addAttribute("key", key);
                pElm.addAttribute("class", policyName);
                typeElm.add(pElm);
            }
        }
        // The path is split into parent directory and file name for XMLExport, just as
        // loadConfigurationFromFile splits its path for XMLImport.
        File file = new File(path);
        XMLExport.exportDocumentToFile(document, file.getParent(), file.getName());
    }

    @Override
    public synchronized void loadConfiguration(String path) {
        loadConfigurationFromFile(path);
    }

    @Override
    public synchronized Class<Policy> removePolicy(String key, final String type) {
        // equals is called on key, so key must not be null; keeping the Default entry lets
        // getPolicy(null, type) keep resolving, and an unknown type or key returns null.
        if (key.equals(DEFAULT_KEY)) {
            // remove not possible, default policy has to reside in hash map
            throw new RSPException("The default policy cannot be removed from the configuration.",
                    "rsp.policyConfiguration.removeDefault");
        }
        Map<String, Class<Policy>> policyMap = policies.get(type);
        if (policyMap != null) {
            return policyMap.remove(key);
        }
        return null;
    }

}
