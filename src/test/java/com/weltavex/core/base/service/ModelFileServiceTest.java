/*
 * Tests the model import and export services against real files, plus policy configuration files,
 * object logging by locator and FreeMarker rendering, all on one test server started once for the
 * class. Each test writes its XML into a fresh temporary folder. Import arguments are built so the
 * existing model is kept, which is why the default model's "machine1" stays visible beside the
 * test's own objects. Objects use ids starting with "mfs-" so exports can be filtered to them.
 * Because model state is shared across tests in any order, imports mostly overwrite, and the
 * reload test restores the default model in a finally block.
 */
package com.weltavex.core.base.service;

import static com.weltavex.test.ServiceClient.error;
import static com.weltavex.test.ServiceClient.ok;
import static com.weltavex.test.ServiceClient.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.handler.PolicyHandler;
import com.weltavex.core.base.model.DescriptiveParameter;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.control.handler.ControlHandlerState;
import com.weltavex.test.TestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Model import and export with real files, the policy configuration as a file, an object
 * logged as XML and a FreeMarker template rendered to a file.
 */
public class ModelFileServiceTest {

	/**
	 * JUnit creates a new directory for each test method and deletes it afterwards, so file names
	 * such as "part.xml" never clash between tests.
	 */
	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	/**
	 * Resource template with two placeholders: the name, then whatever goes inside the state
	 * variable after its bounds. Passing an initial StateValue gives a valid resource; passing ""
	 * gives a state variable with no initial value, which the import rejects.
	 */
	private static final String	RESOURCE	= "<Resource Id=\"mfs-r1\" Name=\"%s\" Type=\"Machine\">"
			+ "<StateVariable Id=\"Capacity\" Name=\"Capacity\" Variable=\"com.weltavex.core.base.model.stateVariable.FloatState\">"
			+ "<Bounds Lower=\"0\" Upper=\"1\"/>%s</StateVariable></Resource>";

	/**
	 * Script whose only task has a parameter with Index 2. The export test checks that this index
	 * survives a round trip and becomes the parameter's sort index.
	 */
	private static final String	SCRIPT		= "<Script Id=\"mfs-s1\" Name=\"S1\" Type=\"Production\" TimeOrdering=\"Series\">"
			+ "<Task Id=\"t1\" Name=\"T1\" Type=\"Use\">"
			+ "<Parameter Id=\"resourceId\" Name=\"Resource\" Formula=\"SetStringParameter\" Argument=\"mfs-r1\" Index=\"2\"/>"
			+ "</Task></Script>";

	@BeforeClass
	public static void startServer() throws Exception {
		// The server is static and shared, so objects added by one test remain for the others.
		TestServer.start();
	}

	private File write(String name, String content) throws Exception {
		File file = new File(folder.getRoot(), name);
		// Prepends a UTF-8 XML declaration so each file is a complete document. An existing file
		// of the same name is overwritten.
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + content).getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private ImportModelService.Argument importArg(File file, boolean overwrite) {
		ImportModelService.Argument arg = new ImportModelService().getArgumentInstance();
		// The import takes directory and file name separately, so both are split from the File.
		// clearModel false keeps the loaded model, and overwrite decides whether an already known
		// id is replaced or reported as an error.
		arg.path = file.getParent();
		arg.fileName = file.getName();
		arg.clearModel = false;
		arg.overwriteObjects = overwrite;
		return arg;
	}

	private String resourceName() {
		// Reads the name of the live "mfs-r1" resource, which shows which of several imports
		// actually took effect.
		return RSPContainerHelper.getResourceMap(true).getEntryBy("mfs-r1").getName();
	}

	@Test
	public void importIncludesFilesAndReportsDuplicates() throws Exception {
		// part.xml holds the script and an order whose "script" parameter refers to it. It is
		// pulled in by main.xml through IncludeFile with a bare name, and both files sit in the
		// same temporary folder.
		write("part.xml", "<Model>" + SCRIPT + "<Order Id=\"mfs-o1\" Name=\"O1\" Type=\"Production\" Date=\"2020-01-06T08:00:00.000+01:00\">"
				+ "<Parameter Id=\"script\" Name=\"Script\" Type=\"String\" Value=\"mfs-s1\"/></Order></Model>");
		File main = write("main.xml", "<Model>" + String.format(RESOURCE, "First", "<StateValue Time=\"0\" Value=\"0\"/>")
				+ "<IncludeFile file=\"part.xml\"/></Model>");
		ok(new ImportModelService(), importArg(main, false));
		assertEquals("First", resourceName());
		assertNotNull(RSPContainerHelper.getOrderMap(true).getEntryBy("mfs-o1"));
		assertNotNull(RSPContainerHelper.getScriptMap(true).getEntryBy("mfs-s1"));
		assertNotNull("the model was not cleared", RSPContainerHelper.getResourceMap(true).getEntryBy("machine1"));

		// the same id again without overwrite: reported, the first one stays
		File again = write("again.xml", "<Model>" + String.format(RESOURCE, "Second", "<StateValue Time=\"0\" Value=\"0\"/>") + "</Model>");
		// Without overwrite, the duplicate id is named in the error and the resource named "First"
		// is kept.
		assertTrue(error(new ImportModelService(), importArg(again, false)).contains("mfs-r1"));
		assertEquals("First", resourceName());
		ok(new ImportModelService(), importArg(again, true));
		assertEquals("Second", resourceName());

		// a state variable without initial value, and a missing file
		File noValue = write("novalue.xml", "<Model>" + String.format(RESOURCE, "Third", "") + "</Model>");
		// The failing element is quoted in the error. The failed import changes nothing, so the
		// name stays "Second", and the control handler is checked to be running again afterwards.
		assertTrue(error(new ImportModelService(), importArg(noValue, true)).contains("Name=\"Third\""));
		assertEquals("Second", resourceName());
		assertEquals("runs again after a failed import", ControlHandlerState.STARTED, RSPContainerHelper.getControlHandler(true).getState());
		// A path that does not exist fails with a "could not be found" message rather than an
		// exception.
		assertTrue(error(new ImportModelService(), importArg(new File(folder.getRoot(), "none.xml"), true)).contains("could not be found"));
	}

	@Test
	public void reloadReplacesTheModelByTheCurrentFile() throws Exception {
		File own = write("own.xml", "<Model>" + String.format(RESOURCE, "Own", "<StateValue Time=\"0\" Value=\"0\"/>") + "</Model>");
		ok(new ImportModelService(), importArg(own, true));
		try {
			// Reload uses the file last imported. After importing own.xml, only "Own" is present
			// and the default model's machine1 is gone, which is why the finally block re-imports
			// the default model file for the other tests.
			ok(new ReloadModelService(), new ReloadModelService().getArgumentInstance());
			assertEquals("Own", resourceName());
			assertNull(RSPContainerHelper.getResourceMap(true).getEntryBy("machine1"));
		} finally {
			ImportModelService.Argument arg = new ImportModelService().getArgumentInstance();
			arg.path = RSPContainerHelper.getModelPath();
			arg.fileName = RSPContainerHelper.getDefaultModelFile();
			ok(new ImportModelService(), arg);
		}
		// After restoring, the default object is back and this test's resource is gone, since that
		// import replaced the whole model.
		assertNotNull(RSPContainerHelper.getResourceMap(true).getEntryBy("machine1"));
		assertNull(RSPContainerHelper.getResourceMap(true).getEntryBy("mfs-r1"));
	}

	/** The exported elements of this test's objects, by id. */
	private Map<String, String> ownElements(File file) throws Exception {
		// Keys combine element name and id, so a resource and a script could share an id without
		// colliding. Values are the full element XML, so map equality compares the exported
		// content.
		Map<String, String> result = new TreeMap<String, String>();
		for (Object o : new SAXReader().read(file).getRootElement().elements()) {
			Element e = (Element) o;
			String id = e.attributeValue("Id");
			// Only top-level objects with the "mfs-" prefix are kept, so default-model objects and
			// their ordering cannot affect the comparison.
			if (id != null && id.startsWith("mfs-"))
				result.put(e.getName() + "/" + id, e.asXML());
		}
		return result;
	}

	@Test
	public void exportReadsBackEqual() throws Exception {
		// Overwrite is true because other tests may already have imported "mfs-r1".
		ok(new ImportModelService(), importArg(write("m.xml", "<Model>" + SCRIPT
				+ String.format(RESOURCE, "Exported", "<StateValue Time=\"0\" Value=\"0\"/>") + "</Model>"), true));

		ExportModelService.Argument arg = new ExportModelService().getArgumentInstance();
		arg.path = folder.getRoot().getAbsolutePath();
		arg.fileName = "export.xml";
		arg.split = false;
		ok(new ExportModelService(), arg);
		File export = new File(folder.getRoot(), "export.xml");
		Map<String, String> first = ownElements(export);
		assertTrue(first.containsKey("Resource/mfs-r1"));
		assertTrue(first.get("Script/mfs-s1").contains("Index=\"2\""));

		ImportModelService.Argument back = importArg(export, true);
		// The re-import skips workflows and reuses path and overwrite from the export.
		back.importWorkflows = false;
		ok(new ImportModelService(), back);
		Script script = RSPContainerHelper.getScriptMap(true).getEntryBy("mfs-s1");
		// Index="2" from the exported XML becomes sort index 2 on the first task's parameter.
		DescriptiveParameter parameter = script.getElements().get(0).getParameterBy("resourceId");
		assertEquals(2, parameter.getSortIndex());
		arg.fileName = "export2.xml";
		ok(new ExportModelService(), arg);
		// Exporting again after re-importing gives identical elements, so export followed by
		// import is stable.
		assertEquals(first, ownElements(new File(folder.getRoot(), "export2.xml")));

		// no overwrite of an existing file
		arg.overwriteFile = false;
		// export2.xml already exists from the previous step, so with overwriteFile false the
		// export fails.
		assertTrue(error(new ExportModelService(), arg).contains("already exists"));

		// split: one file per type, included from the main file, which imports again
		arg.fileName = "split.xml";
		arg.split = true;
		ok(new ExportModelService(), arg);
		Element root = new SAXReader().read(new File(folder.getRoot(), "split.xml")).getRootElement();
		// With split on, the main file holds no Resource elements. It includes a file whose name
		// is built from the base name, an underscore and the type: "split.xml" gives
		// "split_Resource.xml".
		assertEquals(0, root.elements("Resource").size());
		assertTrue(root.asXML().contains("file=\"split_Resource.xml\""));
		assertEquals(first.get("Resource/mfs-r1"), ownElements(new File(folder.getRoot(), "split_Resource.xml")).get("Resource/mfs-r1"));
		back.fileName = "split.xml";
		// Importing the split main file follows its includes and restores the resource named
		// "Exported".
		ok(new ImportModelService(), back);
		assertEquals("Exported", resourceName());
	}

	@Test
	public void logsAnObjectByLocator() {
		LogAgentObjectByLocatorService.Argument arg = new LogAgentObjectByLocatorService().getArgumentInstance();
		arg.locator = "/Resource/machine1";
		// A locator is a path of type and id pairs: "/Resource/machine1" logs the whole resource,
		// and appending "/StateVariable/Capacity" logs only that child element.
		assertTrue(ok(new LogAgentObjectByLocatorService(), arg).getText().contains("Id=\"machine1\""));
		arg.locator = "/Resource/machine1/StateVariable/Capacity";
		assertTrue(ok(new LogAgentObjectByLocatorService(), arg).getText().startsWith("<StateVariable"));
		arg.locator = "/Resource/mfs-none";
		assertTrue(error(new LogAgentObjectByLocatorService(), arg).contains("Invalid locator"));
	}

	@Test
	public void policyConfigurationExportsAndImports() throws Exception {
		PolicyHandler handler = RSPContainerHelper.getPolicyHandler(true);
		// Snapshot taken before export, so both a successful re-import and a failed import can be
		// shown to leave the registry unchanged.
		Map<String, ?> before = handler.getPolicies();
		File file = new File(folder.getRoot(), "policies.xml");
		ExportPolicyConfigurationService.Argument out = new ExportPolicyConfigurationService().getArgumentInstance();
		out.filename = file.getAbsolutePath();
		ok(new ExportPolicyConfigurationService(), out);
		// The exported file lists the CapacityPlacement policy under its key.
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("key=\"CapacityPlacement\""));

		ImportPolicyConfigurationService.Argument in = new ImportPolicyConfigurationService().getArgumentInstance();
		in.filename = file.getAbsolutePath();
		ok(new ImportPolicyConfigurationService(), in);
		assertEquals(before, handler.getPolicies());
		in.filename = new File(folder.getRoot(), "none.xml").getAbsolutePath();
		assertTrue(error(new ImportPolicyConfigurationService(), in).contains("was not found"));
		assertEquals(before, handler.getPolicies());
	}

	@Test
	public void ftlTemplateRendersToFile() throws Exception {
		// Template with two placeholders, both filled from ftlReplacerMap.
		Files.write(new File(folder.getRoot(), "report.ftl").toPath(), "Order ${orderId} on ${resourceId}".getBytes(StandardCharsets.UTF_8));
		FtlConvertor.Argument arg = (FtlConvertor.Argument) new FtlConvertor().getArgumentInstance();
		arg.ftlFileDirectory = folder.getRoot().getAbsolutePath();
		arg.ftlFileName = "report.ftl";
		arg.ftlReplacerMap.put("orderId", "order1");
		arg.ftlReplacerMap.put("resourceId", "machine1");
		// {0} in the output name is replaced by the first replace argument, so "report-{0}.txt"
		// with "order1" becomes report-order1.txt. The service returns that absolute path as its
		// text.
		arg.outputFileName = folder.getRoot().getAbsolutePath() + "/report-{0}.txt";
		arg.outputFileNameReplaceArgs = new Object[] { "order1" };
		File output = new File(folder.getRoot(), "report-order1.txt");
		assertEquals(output.getAbsolutePath(), ok(new FtlConvertor(), arg).getText().trim());
		assertEquals("Order order1 on machine1", new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8));

		// a missing template value is an error
		arg.ftlReplacerMap.remove("resourceId");
		// run returns the result without asserting success. With resourceId missing, rendering
		// fails and the status is ERROR.
		assertEquals(ServiceResult.ERROR, run(new FtlConvertor(), arg).getStatus());
		// The failed render leaves the template file itself intact.
		assertFalse(new File(folder.getRoot(), "report.ftl").length() == 0);
	}
}
