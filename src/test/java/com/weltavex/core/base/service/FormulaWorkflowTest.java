/*
 * Checks that every formula in the configuration's FormulaConfiguration.xml is evaluated when
 * CreateWorkflowService builds a workflow. The WORKFLOW and TASK tables hold each parameter's id,
 * formula and argument, and together they must name exactly the configured formulas. Resources and
 * an order supply the data the formulas read; a script made from the tables is added; creating the
 * workflow of order fml-o1 then evaluates them. The results are read from the task t1 and from the
 * workflow. A second test expects the two sum formulas to reject a string parameter.
 */
package com.weltavex.core.base.service;

import static com.weltavex.test.ServiceClient.error;
import static com.weltavex.test.ServiceClient.ok;
import static com.weltavex.test.ServiceClient.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.parameter.DateParameter;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.IntegerParameter;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.parameter.StringListParameter;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.base.model.stateVariable.FloatValue;
import com.weltavex.test.TestServer;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every formula of the shipped formula configuration evaluates when CreateWorkflowService
 * creates the workflow of an order whose script names them all.
 */
public class FormulaWorkflowTest {

	/** Descriptive parameters of the script: id, formula, argument. */
	private static final String[][]	WORKFLOW	= { { "aefmlded", "SetFloatParameter", "100" },
			{ "basicPay", "PayrollComputeElement", "fml-basic" }, { "netPay", "PayrollComputeNetPay", "-" },
			{ "cpf", "SingaporePayrollCompute", "-" } };

	/**
	 * Many arguments name other ids: earlier rows (notFlag reads flag, same reads s1 and s2, fexpr
	 * reads a and b), resources added in the test (fml-res, fml-rate, fml-txn) or order parameters
	 * (quantity).
	 */
	private static final String[][]	TASK		= { { "resourceId", "SetStringParameter", "fml-res" },
			{ "quantity", "SetFloatParameter", "2" }, { "a", "SetFloatParameter", "2.4" }, { "b", "SetFloatParameter", "1.6" },
			{ "dur", "SetDurationParameter", "PT10M" }, { "dur2", "SetDurationParameter", "PT5M" },
			{ "flag", "SetBooleanParameter", "true" }, { "notFlag", "BooleanNot", "flag" }, { "s1", "SetStringParameter", "x" },
			{ "s2", "SetStringParameter", "x" }, { "same", "StringComparison", "s1,s2" }, { "ints", "SetIntegerListParameter", "1,2,3" },
			{ "strs", "SetStringListParameter", "u,v" }, { "count", "SetIntegerParameter", "3" },
			{ "day", "SetDateParameter", "2020-01-06T08:00:00.000+01:00" }, { "time", "SetTimeParameter", "1000" },
			{ "fexpr", "FloatExpression", "a+b" }, { "iexpr", "IntegerExpression", "a*2" }, { "dexpr", "DurationExpression", "a*1000" },
			{ "days", "FloatDifferenceFrom2DatesOnOrder", "from,to" }, { "max", "GetBoundFromResource", "fml-res,max" },
			{ "orderDate", "GetOrderDate", "-" }, { "orderQty", "GetParameterFromOrder", "quantity" },
			{ "speed", "GetParameterFromResource", "fml-res,speed" },
			{ "dflt", "GetParameterFromResourceWithDefault", "fml-res,missing,float,2.5" },
			{ "dfltList", "GetParameterFromResourceWithDefault", "fml-res,missing,floatList,1,2" }, { "round", "GetRoundOffValue", "a,1,0" },
			{ "neg", "SetFloatParameter", "-12.3" }, { "negFloor", "GetRoundOffValue", "neg,2,0,0.5" },
			{ "orderType", "GetTypeFromOrder", "orderType" }, { "mdf", "MultiplyDurationByFloatParameter", "dur,a" },
			{ "mdq", "MultiplyDurationByQuantity", "PT10M" }, { "mdp", "MultiplyDurationParameter", "a,PT10M" },
			{ "mfq", "MultiplyFloatByQuantity", "1.5" }, { "mfp", "MultiplyFloatParameter", "a,2" },
			{ "mqp", "MultiplyQuantityParameter", "2" }, { "byParam", "ResourceByParameter", "fmlKey,fmlValue" },
			{ "byType", "ResourcesByType", "FmlType" }, { "byTypeParam", "ResourcesByTypeAndParameter", "FmlType,fmlKey,fmlValue" },
			{ "sumDur", "SumDurationParameter", "dur,dur2" }, { "sumF", "SumFloatParameter", "a,b" },
			{ "dir", "UseObjective", "direction" }, { "copyA", "UseParameter", "a" }, { "accountStatus", "SetStringParameter", "A" },
			{ "accountCategory", "SetStringParameter", "C" }, { "productCode", "SetStringParameter", "P" },
			{ "rate", "RMSGetInterestRate", "fml-rate" },
			{ "arrears", "GetRMSInterestOnArrearAmount", "fml-none,P,D,C,A,2020-01-01T00:00:00.000+01:00,2020-01-11T00:00:00.000+01:00,1000,fml-prime,prime,debt,fml-ioa" },
			{ "txn", "GenerateTransactionNumber", "fml-txn,pr,dt,su,tpl,start,startDate,step,fmt,seq,2020-01-06T00:00:00.000+01:00,1" },
			{ "simplex", "SimplexAlgorithm", "-" } };

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	/**
	 * Creates a resource whose id and name are both the given id, with the given parameters added
	 * to it.
	 */
	private static Resource resource(String id, String type, Parameter<?>... parameters) {
		Resource resource = new Resource(id, id, type);
		for (Parameter<?> parameter : parameters)
			resource.addParameter(parameter);
		return resource;
	}

	private static StringParameter string(String id, String value) {
		return new StringParameter(id, id, value);
	}

	private static FloatParameter number(String id, double value) {
		return new FloatParameter(id, id, value);
	}

	private static IntegerParameter integer(String id, int value) {
		return new IntegerParameter(id, id, value);
	}

	private static StringListParameter list(String id, String... values) {
		return new StringListParameter(id, id, Arrays.asList(values));
	}

	/**
	 * Builds a float state with the given upper bound and one value at time 0; the Capacity state
	 * made this way bounds the simplex case at 4.
	 */
	private static FloatState state(String id, double upper, double value) {
		FloatState state = new FloatState(id, id);
		state.setUpperBound(upper);
		state.add(new FloatValue(state, 0, value));
		return state;
	}

	/**
	 * Concatenates one Parameter element per row, using the id as both Id and Name and copying the
	 * formula and argument unchanged.
	 */
	private static String parameters(String[][] rows) {
		StringBuilder sb = new StringBuilder();
		for (String[] row : rows)
			sb.append("<Parameter Id=\"" + row[0] + "\" Name=\"" + row[0] + "\" Formula=\"" + row[1] + "\" Argument=\"" + row[2] + "\"/>");
		return sb.toString();
	}

	private static Object value(ParameterizedElement element, String id) {
		return element.getParameterBy(id).getValue();
	}

	@Test
	public void everyConfiguredFormulaEvaluates() throws Exception {
		// the script names each formula of the shipped configuration
		Set<String> configured = new TreeSet<String>();
		// The configured keys are the "key" attributes of the root's child elements; because the
		// sets must be equal, adding a formula to the configuration without a row here, or the
		// reverse, fails the test.
		for (Object o : new SAXReader().read(new File(RSPContainerHelper.getConfigPath(), "FormulaConfiguration.xml")).getRootElement().elements())
			configured.add(((Element) o).attributeValue("key"));
		Set<String> used = new TreeSet<String>();
		for (String[][] rows : new String[][][] { WORKFLOW, TASK })
			for (String[] row : rows)
				used.add(row[1]);
		assertEquals(configured, used);

		// what the formulas read: resources, an order
		Resource res = resource("fml-res", "FmlType", number("speed", 100), string("fmlKey", "fmlValue"));
		res.getBounds().addParameter(number("max", 7));
		Resource prime = resource("fml-prime", "Rate");
		prime.addStateVariable(state("prime", 100, 1));
		Resource lim = resource("fml-lim", "Limit");
		lim.addStateVariable(state("Capacity", 4, 0));
		AddResourceCollectionService.Argument resources = new AddResourceCollectionService().getArgumentInstance();
		// fml-rate's list holds A, C and P, the values of accountStatus, accountCategory and
		// productCode, followed by 5.5, which is the expected rate.
		resources.resources.addAll(Arrays.asList(res, prime, lim, resource("fml-rate", "Rate", list("1", "A", "C", "P", "5.5")),
				resource("fml-ioa", "Rate", number("PDCA", 5)),
				resource("fml-p1", "Product", number("objectiveCoeff", 3), number("fml-lim", 1)),
				resource("fml-p2", "Product", number("objectiveCoeff", 2), number("fml-lim", 1)),
				resource("fml-txn", "Numbering", string("pr", "INV"), string("dt", "yyyy"), string("su", "X"), string("tpl", "<pr>-<dt>-<no><su>"),
						string("start", "1"), string("startDate", "2020-01-06T00:00:00.000+01:00"), string("step", "1"), string("fmt", "0000"),
						string("seq", "fml-seq")),
				resource("fml-basic", "PayElement", integer("isCTCElement", 0), integer("isProrataReqd", 0), integer("isStandardElmReqd", 0),
						integer("isRoundingReqd", 0), integer("earningOrDeduction", 1), integer("isProjectionReqd", 0), integer("isTaxable", 1),
						integer("isLOPDependent", 0), integer("isSupplementary", 0), string("roundingParameter", ""), string("actRule", ""),
						string("stdRule", ""), string("preProcessingRule", "")),
				resource("fml-payel", "PayPeriod", number("pefml-basic", 1000)), resource("fml-tax", "TaxProof", integer("remainingMonths", 3)),
				resource("deductionResource", "Deduction", string("deductionElements", "fmlded,fmlnone"), string("recoveryFlag", "1,1")),
				resource("sgAgeSlab", "Slab", string("A1", "0,60")), resource("sgSalarySlab", "Slab", string("S1", "0,10000")),
				resource("sgCPFSlab", "Slab", string("13A1S1", "17,6000,0,1,1,17,0"))));
		ok(new AddResourceCollectionService(), resources);

		// The order's "to" date lies 3 * 86400000 ms, three days, after "from", which gives days =
		// 3.0; orderDate must equal the order time given here.
		Order order = new Order("fml-o1", "Formulas", "Production", 1578294000000L);
		for (Parameter<?> parameter : Arrays.<Parameter<?>> asList(string("script", "fml-all"), number("quantity", 2),
				new DateParameter("from", "from", 1578294000000L), new DateParameter("to", "to", 1578294000000L + 3 * 86400000L),
				list("constraints", "fml-lim"), list("product", "fml-p1", "fml-p2"), string("CTCResIds", "fml-frag"),
				integer("processPeriodCode", 1), string("currentCTCResId", "fml-ctc"), string("prcPeriodPayElementsResId", "fml-payel"),
				string("taxProofResId", "fml-tax"), number("Contributor", 1), number("pr_Year", 3), number("age", 30), number("salary", 5000)))
			order.addParameter(parameter);
		AddOrderService.Argument addOrder = new AddOrderService().getArgumentInstance();
		addOrder.order = order;
		ok(new AddOrderService(), addOrder);
		AddScriptService.Argument addScript = new AddScriptService().getArgumentInstance();
		// The script's objective direction = forward is what UseObjective returns for dir; the
		// task carries the TASK rows and its own objectives for quantity and duration.
		addScript.script = new Script(xml("<Script Id=\"fml-all\" Name=\"Formulas\" Type=\"Production\" TimeOrdering=\"Series\">"
				+ parameters(WORKFLOW) + "<Objectives>" + parameters(new String[][] { { "direction", "SetStringParameter", "forward" } })
				+ "</Objectives><Task Id=\"t1\" Name=\"All\" Type=\"Use\">" + parameters(TASK) + "<Objectives>"
				+ parameters(new String[][] { { "quantity", "SetFloatParameter", "2" }, { "duration", "SetDurationParameter", "PT1H" } })
				+ "</Objectives></Task></Script>"));
		ok(new AddScriptService(), addScript);

		CreateWorkflowService.Argument create = new CreateWorkflowService().getArgumentInstance();
		create.orderId = "fml-o1";
		ok(new CreateWorkflowService(), create);
		Workflow workflow = RSPContainerHelper.getWorkflowMap(true).getEntryBy("fml-o1");
		Task task = (Task) workflow.getElementBy("t1");
		// Every TASK id must exist on the task before any value is checked.
		for (String[] row : TASK)
			assertTrue(row[0], task.hasParameter(row[0]));

		assertEquals(false, value(task, "notFlag"));
		// s1 and s2 both hold "x", so StringComparison yields 1.0; notFlag is the negation of flag
		// (true).
		assertEquals(1.0, value(task, "same"));
		assertEquals(Arrays.asList(1, 2, 3), value(task, "ints"));
		// Traces with a = 2.4 and b = 1.6: a + b = 4.0, a * 2 = 4.8 asserted as the integer 4, and
		// a * 1000 = 2400 ms.
		assertEquals(4.0, (Double) value(task, "fexpr"), 1e-9);
		assertEquals(4, value(task, "iexpr"));
		assertEquals(2400L, value(task, "dexpr"));
		assertEquals(3.0, value(task, "days"));
		assertEquals(7.0, value(task, "max"));
		assertEquals(1578294000000L, value(task, "orderDate"));
		assertEquals(2.0, value(task, "orderQty"));
		assertEquals(100.0, value(task, "speed"));
		assertEquals(2.5, value(task, "dflt"));
		assertEquals(Arrays.asList(1.0, 2.0), value(task, "dfltList"));
		assertEquals(3.0, value(task, "round"));
		assertEquals(-12.5, (Double) value(task, "negFloor"), 1e-9);
		assertEquals("Production", value(task, "orderType"));
		// dur PT10M is 600000 ms: times a (2.4) gives 1440000, times quantity 2 gives 1200000, and
		// PT10M plus dur2 PT5M gives 900000.
		assertEquals(1440000L, value(task, "mdf"));
		assertEquals(1200000L, value(task, "mdq"));
		assertEquals(1440000L, value(task, "mdp"));
		// 1.5 times quantity 2 gives 3.0, a times 2 gives 4.8, and 2 times the quantity gives 4.0.
		assertEquals(3.0, value(task, "mfq"));
		assertEquals(4.8, (Double) value(task, "mfp"), 1e-9);
		assertEquals(4.0, value(task, "mqp"));
		assertEquals("fml-res", value(task, "byParam"));
		assertEquals("fml-res", value(task, "byType"));
		assertEquals("fml-res", value(task, "byTypeParam"));
		assertEquals(900000L, value(task, "sumDur"));
		assertEquals(4.0, (Double) value(task, "sumF"), 1e-9);
		assertEquals("forward", value(task, "dir"));
		assertEquals(2.4, value(task, "copyA"));
		assertEquals(5.5, value(task, "rate"));
		// The expected value matches the amount 1000, the ten days between the two argument dates,
		// fml-ioa's PDCA rate of 5 plus the prime state's value 1, all over 36500.
		assertEquals(1000.0 * 10 * (5 + 1) / 36500, (Double) value(task, "arrears"), 1e-9);
		assertEquals(0, value(task, "status"));
		// The first generated number must follow fml-txn's template: prefix INV, four digits for
		// the yyyy part, four digits for the 0000 format, then the suffix X.
		assertTrue(((List<?>) value(task, "txn")).get(0).toString().matches("INV-\\d{4}-\\d{4}X"));
		// The asserted 12.0 and fml-p1 = 4 equal 3 times 4: the whole Capacity bound of 4 goes to
		// fml-p1, the product with coefficient 3, since each unit of either product uses 1 of
		// fml-lim.
		assertEquals(12.0, value(task, "simplex"));
		assertEquals(4, value(task, "fml-p1"));

		// the payroll formulas work on the workflow itself
		assertEquals(1000.0, value(workflow, "basicPay"));
		// These results sit on the workflow rather than the task, because the payroll formulas are
		// workflow-level rows.
		assertEquals("success", value(workflow, "netPay"));
		assertEquals(900.0, value(workflow, "aeNT"));
		assertEquals("13A1S1", value(workflow, "employee"));
		assertEquals(6000.0, value(workflow, "maxLimit"));
	}

	/**
	 * For each sum formula, a script whose only other parameter is the string s1 is created, and
	 * building the workflow must fail with "is not of expected type"; script and order ids carry
	 * the formula name, so the two loop passes do not collide.
	 */
	@Test
	public void sumsRefuseAParameterOfAnotherType() throws Exception {
		for (String formula : new String[] { "SumFloatParameter", "SumDurationParameter" }) {
			AddScriptService.Argument addScript = new AddScriptService().getArgumentInstance();
			addScript.script = new Script(xml("<Script Id=\"fml-" + formula + "\" Name=\"Sum\" Type=\"Production\" TimeOrdering=\"Series\">"
					+ "<Task Id=\"t1\" Name=\"Sum\" Type=\"Use\">"
					+ parameters(new String[][] { { "s1", "SetStringParameter", "x" }, { "sum", formula, "s1" } }) + "</Task></Script>"));
			ok(new AddScriptService(), addScript);
			AddOrderService.Argument addOrder = new AddOrderService().getArgumentInstance();
			addOrder.order = new Order("fml-" + formula, "Sum", "Production", 1578294000000L);
			addOrder.order.addParameter(string("script", "fml-" + formula));
			ok(new AddOrderService(), addOrder);
			CreateWorkflowService.Argument create = new CreateWorkflowService().getArgumentInstance();
			create.orderId = "fml-" + formula;
			assertTrue(error(new CreateWorkflowService(), create).contains("is not of expected type"));
		}
	}
}
