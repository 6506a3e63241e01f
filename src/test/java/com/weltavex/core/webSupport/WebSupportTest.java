/*
 * Configures log4j in memory with two WebAppender instances and checks which entries the one with
 * a layout keeps, newest first and capped by setMax, and that the one without a layout keeps none.
 * It then builds NodeBean trees from maps holding an order, a list and keys of other types,
 * checking names, labels, paths and children. The appender test changes process-wide log4j and
 * WebAppender state, so its finally block restores the maximum of 2000 and detaches the appenders.
 */
package com.weltavex.core.webSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.webSupport.inspector.NodeBean;
import com.weltavex.core.webSupport.logger.AppenderAllocator;
import com.weltavex.core.webSupport.logger.WebAppender;
import com.weltavex.core.webSupport.logger.WebLogEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.Test;

/** WebAppender keeps log entries for a web page; NodeBean walks an object for an inspector. */
public class WebSupportTest {

	/**
	 * Formats each entry as level, short logger name and message, e.g. "WARN importer bad line"
	 * for integweb.importer.
	 */
	private static List<String> lines(List<WebLogEntry> entries) {
		List<String> lines = new ArrayList<String>();
		for (WebLogEntry entry : entries)
			lines.add(entry.level + " " + entry.hrLogger() + " " + entry.message);
		return lines;
	}

	@Test
	public void appenderCollectsTheEntriesOfItsLoggers() {
		Properties configuration = new Properties();
		configuration.setProperty("log4j.logger.integweb", "INFO, web");
		// Without additivity, these loggers' events don't also reach the root logger's appenders.
		configuration.setProperty("log4j.additivity.integweb", "false");
		configuration.setProperty("log4j.appender.web", WebAppender.class.getName());
		configuration.setProperty("log4j.appender.web.layout", "org.apache.log4j.PatternLayout");
		configuration.setProperty("log4j.logger.integweb2", "INFO, bare");
		configuration.setProperty("log4j.additivity.integweb2", "false");
		configuration.setProperty("log4j.appender.bare", WebAppender.class.getName());
		PropertyConfigurator.configure(configuration);
		try {
			Logger.getLogger("integweb.planner").info("planned");
			// DEBUG is below the configured INFO, so this line is never recorded.
			Logger.getLogger("integweb.planner").debug("below the level");
			Logger.getLogger("integweb.importer").warn("bad line");
			WebAppender appender = (WebAppender) Logger.getLogger("integweb").getAppender("web");
			// The allocator must hand out the same appender that holds integweb's entries.
			assertSame(appender, AppenderAllocator.getAppender());
			// Entries come newest first; the per-logger read keeps only integweb.planner's.
			assertEquals(Arrays.asList("WARN importer bad line", "INFO planner planned"), lines(appender.getEntries()));
			assertEquals(Arrays.asList("INFO planner planned"), lines(appender.getEntriesForLogger("integweb.planner")));
			assertTrue(appender.getLoggers().containsAll(Arrays.asList("integweb.planner", "integweb.importer")));

			// With a maximum of 2, the third entry pushes out the oldest one, "planned".
			WebAppender.setMax(2);
			Logger.getLogger("integweb.planner").error("third");
			assertEquals(Arrays.asList("ERROR planner third", "WARN importer bad line"), lines(appender.getEntries()));

			// without a layout the entries are dropped
			Logger.getLogger("integweb2").info("dropped");
			assertEquals(0, ((WebAppender) Logger.getLogger("integweb2").getAppender("bare")).getEntries().size());
		} finally {
			WebAppender.setMax(2000);
			Logger.getLogger("integweb").removeAllAppenders();
			Logger.getLogger("integweb2").removeAllAppenders();
		}
	}

	@Test
	public void nodeBeanWalksMapsListsAndFields() {
		Order order = new Order("integNode", "Node order", "Production");
		order.addParameter(new StringParameter("script", "Script", "production"));
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("order", order);
		map.put("names", Arrays.asList("a"));
		NodeBean root = new NodeBean();
		root.setObject(map);
		// A map node is labelled "map" and a list node "list".
		assertEquals("map", root.toString());

		List<NodeBean> children = root.getChilds();
		assertEquals(2, children.size());
		NodeBean orderNode = children.get(0);
		assertEquals("order", orderNode.getName());
		// An object's label is its class name, then id and name, each after two spaces.
		assertEquals("Order  id = integNode  name = Node order", orderNode.toString());
		// The path joins the simple class names from the root down to this node.
		assertEquals("/LinkedHashMap/Order", orderNode.getPath());
		assertEquals("list", children.get(1).toString());
		assertEquals("String a", children.get(1).getChilds().get(0).toString());

		// An object's fields appear as its children, so parameterMap is found by scanning them by
		// name.
		NodeBean parameters = null;
		for (NodeBean field : orderNode.getChilds())
			if (field.getName().equals("parameterMap"))
				parameters = field;
		NodeBean script = parameters.getChilds().get(0);
		assertEquals("StringParameter  id = script  name = Script", script.toString());
		// A String node has no children.
		assertEquals(0, children.get(1).getChilds().get(0).getChilds().size());
	}

	/** A map's key of any type names its child, and an entry without a value gives none. */
	@Test
	public void nodeBeanTakesAnyMapKeyAndSkipsNullValues() {
		Map<Object, Object> map = new LinkedHashMap<Object, Object>();
		map.put(7, "seven");
		map.put("none", null);
		NodeBean root = new NodeBean();
		root.setObject(map);
		List<NodeBean> children = root.getChilds();
		// The null value gives no child, and the Integer key 7 names its child "7".
		assertEquals(1, children.size());
		assertEquals("7", children.get(0).getName());
	}
}
