/*
 * JUnit 3 base test that configures log4j before each test and loads XML model files resolved
 * against the working directory. The DOM route, loadModel, parses the file, turns each child
 * element of the root into a core object by its element name and collects them in a
 * CoreObjectsWrapper. The SAX route, loadModelSax, streams the file into a listener object and
 * returns that listener for the caller to inspect. A subclass that overrides setUp has to call
 * this one so logging is configured.
 */
package com.weltavex.core.helper;

import com.weltavex.core.base.init.RSPLog4jConfigurator;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.xmlio.RspCoreObjectXmlListener;
import com.weltavex.core.xmlio.XMLImport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class RSPBaseTest extends TestCase {

    /** The Constant logger. */
    protected static final Logger logger = Logger.getLogger(RSPBaseTest.class);

    
    /**
     * Runs the TestCase setup first and then configures logging, so any logger call made by a test
     * already has a configuration.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        RSPLog4jConfigurator.configure();
    }
    
    
    /**
     * Loads the DOM model from the given file
     * 
     * @param modelsFolder
     * @param file
     * @return All CoreObjects of the model in a {@link CoreObjectsWrapper}-Object
     */
    @SuppressWarnings("unchecked")
    protected CoreObjectsWrapper loadModel(String modelsFolder, String file) {
        
        String userPath = System.getProperty("user.dir");
        File currentWorkspaceFile;
        // A null folder puts the file directly under user.dir, so ("models", "a.xml") resolves to
        // user.dir/models/a.xml and (null, "a.xml") to user.dir/a.xml.
        if (modelsFolder == null){
            currentWorkspaceFile = new File(userPath + "/" + file);
        }else{
            currentWorkspaceFile = new File(userPath + "/" + modelsFolder + "/" + file);   
        }
        // The parser takes the directory and the file name separately, so the resolved File is
        // split back into its parent and name, and only the root's direct children are read.
        List<Element> elements = XMLImport.parseXMLFile(currentWorkspaceFile.getParent()
            , currentWorkspaceFile.getName(), false, null, true).getRootElement().elements();
        
        CoreObjectsWrapper result = new CoreObjectsWrapper();
        
        for (Element e : elements){
            String elemName = e.getName();
            // Names are matched exactly and case-sensitively; an unmatched element is logged and
            // skipped, so the load never fails on it.
            if (elemName.equals("Order")){
                Order order = new Order(e);
                result.orders.add(order);
            }else if (elemName.equals("Resource")){
                Resource resource = new Resource(e);
                result.resources.add(resource);
            }else if (elemName.equals("Workflow")){
                Workflow workflow = new Workflow(e);
                result.workflows.add(workflow);
            }else if (elemName.equals("Script")){
                Script script = new Script(e);
                result.scripts.add(script);
            }else if (elemName.equals("WorkCalendar")){
                WorkCalendar workCal = new WorkCalendar(e);
                result.workCalendars.add(workCal);
            }else{
                logger.error("Unknown Element: " + elemName);
            }
        }
        return result;
    }
    
    
    /**
     * Loads a model from the given file, relative to the working directory, via SAX and
     * returns a {@link RspCoreObjectXmlListener}.
     * 
     * @param modelsFolder
     *            the models folder
     * @param fileName
     *            the file name
     * @return RspCoreObjectXmlListener - the rsp core object xml listener
     */
    @SuppressWarnings("rawtypes")
    public RspCoreObjectXmlListener loadModelSax(String modelsFolder, String fileName){
        String userPath = System.getProperty("user.dir");
        File currentWorkspaceFile;
        if (modelsFolder == null){
            currentWorkspaceFile = new File(userPath + "/" + fileName);
        }else{
            currentWorkspaceFile = new File(userPath + "/" + modelsFolder + "/" + fileName);   
        }
        RspCoreObjectXmlListener x = new RspCoreObjectXmlListener();
        // The listener map comes from x itself, so the SAX parse fills x, which is then returned.
        Map listeners = x.buildListenerMap();
        XMLImport.parseXmlFileSax(currentWorkspaceFile.getParent(), currentWorkspaceFile.getName(), true, listeners);
        return x;
        
    }
    
    /**
     * A simple Wrapper to hold the different types of root RSP Core-Objects
     * 
     */
    public class CoreObjectsWrapper {
        
        /**
         * Each list starts empty, so a model without elements of a kind gives an empty list rather
         * than null.
         */
        public List<Resource> resources = new ArrayList<>();
        public List<Order> orders = new ArrayList<>();
        public List<Workflow> workflows = new ArrayList<>();
        public List<Script> scripts = new ArrayList<>();
        public List<WorkCalendar> workCalendars = new ArrayList<>();
        
    }
}
