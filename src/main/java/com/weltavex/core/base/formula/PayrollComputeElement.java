package com.weltavex.core.base.formula;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.Parameter;

import org.apache.log4j.Logger;

/**
 * Computes the value of a single payroll element.
 */


public class PayrollComputeElement extends CalculationFormula {
	/**
	 * Apart from the exception and computed values, results are held in fields that evaluate()
	 * does not reset, so each step reads whatever the earlier steps, or an earlier call on the
	 * same instance, left in them.
	 */
	private static final long serialVersionUID = 1L;
	protected static Logger logger = Logger.getLogger(PayrollComputeElement.class);

	public static final String PARAM_ID_IS_CTC_ELEMENT = "isCTCElement";
	public static final String PARAM_ID_IS_PRORATA_REQUIRED = "isProrataReqd";
	public static final String PARAM_ID_IS_STANDARD_ELEMENT_REQD = "isStandardElmReqd";
	public static final String PARAM_ID_IS_ROUNDING_REQD = "isRoundingReqd";
	public static final String PARAM_ID_IS_ROUNDING_PARAMETER = "roundingParameter";
	public static final String PARAM_ID_EARNING_OR_DEDUCTION = "earningOrDeduction";
	public static final String PARAM_ID_IS_PROJECTION_REQD = "isProjectionReqd";
	public static final String PARAM_ID_IS_TAXABLE = "isTaxable";
	public static final String PARAM_ID_ACTUAL_RULE = "actRule";
	public static final String PARAM_ID_STANDARD_RULE = "stdRule";
	public static final String PARAM_ID_PREPROCESSING_RULE = "preProcessingRule";
	public static final String PARAM_ID_IS_LOP_DEPENDENT = "isLOPDependent";
	public static final String PARAM_ID_IS_SUPPLEMENTARY = "isSupplementary";

	public static final String PARAM_ID_CTC_RESOURCE_IDS = "CTCResIds";
	public static final String PARAM_ID_TAX_PROOF_RES_ID = "taxProofResId";
	public static final String PARAM_ID_PROCESS_PERIOD_CODE = "processPeriodCode";
	public static final String PARAM_ID_CURRENT_CTC_RES_ID = "currentCTCResId";
	public static final String PARAM_ID_PROCESS_PERIOD_UNITS = "processPeriodUnits";
	public static final String PARAM_ID_PROCESS_PERIOD_PAY_ELM_RES_ID = "prcPeriodPayElementsResId";
	public static final String PARAM_ID_TAX_REMAINING_MONTHS = "remainingMonths";
	public static final String RESOURCE_ID_PROCESS_PERIOD_STD_UNIT = "processPeriodStdUnitResource";

	public static final String PARAM_ID_ACTUAL_WORK_UNITS = "actualWorkUnits";
	public static final String PARAM_ID_LOP_UNITS = "numLOPUnits";
	public static final String PARAM_ID_STD_WORK_UNITS = "stdWorkUnits";

	public static final String PARAM_ID_TAXABLE_CURRENT_MONTH_GROSS = "aeTaxableCurrentMonthIncome";
	public static final String PARAM_ID_PROJECTED_INCOME = "aeProjectedTaxableIncome";
	public static final String PARAM_ID_THIS_ELEMENT = "thisElement";	

	public static final String PARAM_ID_EARNINGS = "Earnings";
	public static final String PARAM_ID_SUPINCOME = "teSupplementaryIncome";
	

	private double reElementValue = 0.0; // result from calculation.
	private double aeElementValue = 0.0; // rounded result from calculation.
	private double seElementValue = 0.0; // Standard result from Calculation.
	/**
	 * A negative value means there is no exception value. Any pe value of zero or more switches
	 * evaluate() to exceptionHandler().
	 */
	private double expElementValue = -1.0; // Exception Element Value
	private double toCalElement = 0.0;
	private double fragProcessPeriodUnits = 0.0;
	private int taxRemainingMonths = 0;

	private int isCTCElement = 0; // Is this a CTC fixed element?
	private int isProrataReqd = 0; // Is the Element pro-ratable?
	private int isStandardElmReqd = 0; // Is standard rule is defined for this
	// Element?
	private int isRoundingReqd = 0; // Is Rounding required to the nearest
	// Value?
	private int earningOrDeduction = 0; // Is the Element an earning or
										// deduction?
	private int isProjectionReqd = 0; // Is the Element projectable?
	private int isTaxable = 0; // Is the Element taxable?
	private int currentProcessPeriodCode = 0; // The Current Process Period Code 
	private int isLOPDependent = 0;
	private int isSupplementary=0;

	private int fragProcessPeriodCode = 0;
	private String[] fragmentList = null;
	private String roundingParameter = null;

	private String peElementId = null;
	private String reElementId = null;
	private String seElementId = null;
	private Resource resource = null;
	private Resource resourceProcessPeriodStdUnit = null;
	private Resource resourceCurrentCTC = null;
	private Resource fragments = null;
	private Order order = null;
	private WorkflowElement workflowElement = null;
	private ElementMap<Resource> ResourceMap = RSPContainerHelper.getResourceMap(true);
	private ElementMap<Order> OrderMap = RSPContainerHelper.getOrderMap(true);
	private ParameterizedElement parent = null;

      /**
       * Computes the payroll element.
       *@return the value that needs to be evaluated for the resource.     
       */
	@Override
	public com.weltavex.core.base.model.parameter.Parameter<?> evaluate() throws RSPException {
		String inputArgument = null;
		parent = getElement();
		inputArgument = argument.trim();
		// These ids are derived from the trimmed argument. For argument "X1" they are peX1 (input
		// value), reX1 (computed value) and seX1 (standard value).
		peElementId = "pe" + inputArgument;
		reElementId = "re" + inputArgument;
		seElementId = "se" + inputArgument;
		
		// Getting the parameters of the Compute Element
		getComputeElementParameters(inputArgument);

		String prcPeriodPayElmResId = this.order.getParameterBy(
				PARAM_ID_PROCESS_PERIOD_PAY_ELM_RES_ID).getValueAsString();
		Resource resourcePrcPeriodPayElements = null;
		resourcePrcPeriodPayElements = ResourceMap.getEntryBy(prcPeriodPayElmResId);

		expElementValue = -1.0;
		reElementValue = 0.0;
		if (resourcePrcPeriodPayElements.hasParameter(peElementId)) {
			double peElm = ((Double) resourcePrcPeriodPayElements.getParameterBy(peElementId).getValue());
			// The value is narrowed to float precision before use.
			expElementValue = (float) peElm;
		}
		// Perform Exception Handling Here.
		if (expElementValue >= 0) {
			reElementValue = this.exceptionHandler();
		} else {
			// perform only the following steps if it is not an exception
			// element. Fragment keeper
			reElementValue = fragmentHandler();
			// The fragment result is posted as thisElement before the rules run. The rules are
			// evaluated against this same element.
			FloatParameter tempReElmValueParam = new FloatParameter(
					PARAM_ID_THIS_ELEMENT, PARAM_ID_THIS_ELEMENT,
					reElementValue);
			workflowElement.addParameter(tempReElmValueParam);
			// Perform Pre-Processing Rule Here.
			String preProcRule = this.resource.getParameterBy(
					PARAM_ID_PREPROCESSING_RULE).getValueAsString();
			// An empty rule string skips the step.
			if (preProcRule.length() > 0) {
				this.preProcessingRule(preProcRule);
			}
			// Perform Actual Rule Here.
			String actRule = resource.getParameterBy(PARAM_ID_ACTUAL_RULE)
					.getValueAsString();
			if (actRule.length() > 0) {
				// The actual rule replaces the fragment result. The earlier value stays available
				// as thisElement.
				this.actualRule(actRule);
			}
		}

		// Perform Rounding Rule Here.
		this.roundingParameter = resource.getParameterBy(PARAM_ID_IS_ROUNDING_PARAMETER).getValueAsString();
		if (isRoundingReqd == 1) {
			roundingRule(roundingParameter);
		} else {
			aeElementValue = reElementValue;
		}

		// Perform Standard Rule Here.
		String stdRule = resource.getParameterBy(PARAM_ID_STANDARD_RULE).getValueAsString();
		if (this.isStandardElmReqd == 1) {
			// This must follow rounding, because a non-CTC element without a standard rule falls
			// back to aeElementValue.
			this.standardRule(stdRule);
		} 

		// Perform Taxable current month gross calculation.
		taxableCurrentMonthGross();

		// Perform Earnings Calculation Here.
		earningsCalculation();

		// Perform Projected Income Calculation Here.
		 projectedIncome();

		// Adding Supplementaryincome
		 supplementaryIncome();
		// preparing outPut Parameter for this Formula & returning the same...
		com.weltavex.core.base.model.parameter.Parameter outParam= new FloatParameter(descriptiveParameter.getId(), descriptiveParameter.getName(),aeElementValue);
		
		((FloatParameter) outParam).setHidden(descriptiveParameter.isHidden());
		((FloatParameter) outParam).setUom(descriptiveParameter.getUom());
		((FloatParameter) outParam).setInterpretation(descriptiveParameter.getInterpretation());
		((FloatParameter) outParam).setSortIndex(descriptiveParameter.getSortIndex());
		// The result carries aeElementValue under the descriptive parameter's id and display
		// settings. The running totals posted just before read reElementValue (taxable gross,
		// supplementary income), aeElementValue (earnings) and seElementValue (projected income).
		outParam.setParent(this.getElement());
		return outParam;
	}

	/**
	 *Gets The Compute Element Parameters.
	 */
	private void getComputeElementParameters(String argument) throws RSPException {
		Parameter param = null;
		// The order is looked up by the element's own id, so both must share the same id.
		this.order = OrderMap.getEntryBy(parent.getId());
		this.workflowElement = (WorkflowElement) getElement();

		if (ResourceMap.containsKey(argument)) {
			this.resource = ResourceMap.getEntryBy(argument);
		} else {
			throw new RSPException("The resource with id '$type2' not available",
					"payroll.computation.resourceNotAvailable", "type2",argument);
		}

		// Every flag must be present and hold an Integer. Any failure is reported as one error
		// naming the resource, and the underlying exception is not attached.
		try {
			this.isCTCElement = (Integer) resource.getParameterBy(PARAM_ID_IS_CTC_ELEMENT).getValue();
			this.isProrataReqd = (Integer) resource.getParameterBy(PARAM_ID_IS_PRORATA_REQUIRED).getValue();
			this.isStandardElmReqd = (Integer) resource.getParameterBy(PARAM_ID_IS_STANDARD_ELEMENT_REQD).getValue();
			this.isRoundingReqd = (Integer) resource.getParameterBy(PARAM_ID_IS_ROUNDING_REQD).getValue();
			this.earningOrDeduction = (Integer) resource.getParameterBy(PARAM_ID_EARNING_OR_DEDUCTION).getValue();
			this.isProjectionReqd = (Integer) resource.getParameterBy(PARAM_ID_IS_PROJECTION_REQD).getValue();
			this.isTaxable = (Integer) resource.getParameterBy(PARAM_ID_IS_TAXABLE).getValue();
			this.isLOPDependent = (Integer) resource.getParameterBy(PARAM_ID_IS_LOP_DEPENDENT).getValue();
			this.isSupplementary=(Integer) resource.getParameterBy(PARAM_ID_IS_SUPPLEMENTARY).getValue();
		} catch (Exception e) {
			throw new RSPException("There is  Type MisMatch  or The required flag is not available in the Resource with the id '$type'",
					"payroll.computation.exception", "type",argument);
		}

		param = this.order.getParameterBy(PARAM_ID_CTC_RESOURCE_IDS);
		// This holds comma-separated fragment resource ids. Entries are not trimmed, so the ids
		// must be listed without spaces. An empty value gives one empty id.
		fragmentList = param.getValueAsString().split(",");

		param = this.order.getParameterBy(PARAM_ID_PROCESS_PERIOD_CODE);
		this.currentProcessPeriodCode =(Integer) param.getValue();

		param = this.order.getParameterBy(PARAM_ID_CURRENT_CTC_RES_ID);
		String currentCTCresId = param.getValueAsString();
		this.resourceCurrentCTC = ResourceMap.getEntryBy(currentCTCresId);

		// This resource maps a process period code, written as a decimal string, to its standard
		// unit count held as an Integer.
		this.resourceProcessPeriodStdUnit = ResourceMap.getEntryBy(RESOURCE_ID_PROCESS_PERIOD_STD_UNIT);
	}

	/**
	 * Handles an exception scenerio.
	 * @return the value after running the acutal calculation for an exception
	 * scenerio 
	 * @throws RSPException
	 */
	private double exceptionHandler() throws RSPException {
		// This path applies when either flag is non-zero, whereas fragmentHandler tests for
		// exactly 1. Work units are summed only from current-period fragments. The divisor is the
		// period units left by the last fragment in the list. Example: an exception value of 30000
		// with 15 units over 30 gives 15000. Zero period units give an infinite or NaN result.
		float totalWorkUnits = 0;
		// Calculation for LOP Dependent/CTC Fixed Elements in an Exception
		// Process Period
		if ((this.isCTCElement != 0) || (this.isLOPDependent != 0)) {
			// Gross the gross Pay from the Fragments.
			for (int i = 0; i < fragmentList.length; i++) {
				// fragment resource
				fragments = ResourceMap.getEntryBy(fragmentList[i]);
				//Gets the fragment Processing period code.
				this.fragProcessPeriodCode = (Integer) fragments.getParameterBy(PARAM_ID_PROCESS_PERIOD_CODE).getValue();
				//Fetches the value of fragmentProcessPeriodUnits.
				this.fragProcessPeriodUnits = ((Integer) resourceProcessPeriodStdUnit.getParameterBy(Integer.toString(fragProcessPeriodCode)).getValue()).doubleValue();
				// Only fragments of the current process period add their work units.
				if(this.currentProcessPeriodCode == this.fragProcessPeriodCode)
				totalWorkUnits += ((Double) fragments.getParameterBy(PARAM_ID_ACTUAL_WORK_UNITS).getValue()).floatValue();
			}
			// perform Pro rata based on actuals.
			reElementValue = (expElementValue) * ((totalWorkUnits) / (fragProcessPeriodUnits));
		} else {
			// Calculation for Non CTC Element in an Exception process period.
			reElementValue = this.expElementValue;
		}
		return reElementValue;
	}

	/**
	 *Function for fragment handling.
	 * 
	 */
	private double fragmentHandler() throws RSPException {
		// Goes thru only for CTC Elements
		float fragmentValue=0;
		// Only CTC elements (flag exactly 1) are handled here; otherwise the current
		// reElementValue is returned unchanged. Pro-rata amounts are added onto that field's
		// current value.
		float actualWUnits =0;
		float stdWUnits = 0;
		if (isCTCElement == 1) {
			// Gross the gross Pay from the Fragments.
			for (int i = 0; i < fragmentList.length; i++) {
				// A listed fragment id with no resource stops the computation.
				if (ResourceMap.containsKey(fragmentList[i])) {
					fragments = ResourceMap.getEntryBy(fragmentList[i]);
				} else {
					throw new RSPException("The resource with id '$type2' not available",
							"payroll.computation.resourceNotAvailable", "type2",fragmentList[i]);
				}
				
				//Gets the Fragment Process period Code.
				this.fragProcessPeriodCode = (Integer) fragments.getParameterBy(PARAM_ID_PROCESS_PERIOD_CODE).getValue();
				// Fetches the value of fragmentsProcessPeriod units &
				// throws exception if the parameter is not available in fragmentProcessPeriodCode Resource.
				try{
				// The value must be an Integer. A missing entry or any other type fails with an
				// error naming the period code.
				this.fragProcessPeriodUnits = ((Integer) resourceProcessPeriodStdUnit.getParameterBy(Integer.toString(fragProcessPeriodCode)).getValue()).doubleValue();
				}catch(Exception e){
					throw new RSPException("please the check the Resource with Id  processPeriodStdUnitResource where Parameter  with id '$type3' is not an float",
							"payroll.computation.processPeriodUnitResource", "type3",Integer.toString(fragProcessPeriodCode));
				}

				if (this.currentProcessPeriodCode == this.fragProcessPeriodCode) {
					logger.debug("the peelemntid is "+peElementId);
				//Check whether fragments contains peElementid then fetch the parameters based on flag
					if (fragments.hasParameter(peElementId)) {

						// A current-period fragment without a pe value contributes 0.
						toCalElement = ((Double) fragments.getParameterBy(peElementId).getValue()).floatValue();


					}
					else
						toCalElement = 0; 
					
					actualWUnits = ((Double) fragments.getParameterBy(PARAM_ID_ACTUAL_WORK_UNITS).getValue()).floatValue();
					stdWUnits = ((Double) fragments.getParameterBy(PARAM_ID_STD_WORK_UNITS).getValue()).floatValue();
				
					// Pro-rata example: a pe value of 12000 with 20 units over 30 period units
					// adds 8000. LOP-dependent elements scale by actual work units, the others by
					// standard work units.
					if (this.isProrataReqd == 1) {//prorata Handled Here.
						// A pe value of -1 adds nothing.
						if (toCalElement != -1.0) {
							if (this.isLOPDependent == 1) {
								reElementValue = reElementValue + toCalElement* (actualWUnits / fragProcessPeriodUnits);
							} else {
								reElementValue = reElementValue + toCalElement* (stdWUnits / fragProcessPeriodUnits);
								}
						}
					} else {
						// Without pro-rata, the current CTC value replaces the running total
						// rather than adding to it.
						if (resourceCurrentCTC.hasParameter(peElementId))
							reElementValue = ((Double) resourceCurrentCTC.getParameterBy(peElementId).getValue()).floatValue();
						else
							reElementValue = 0;
					} 
				} else {
					// Goes thru only for fragment Resources which are not
					// corresponding to currentProcessPeriod value.
					// Accumulate Pay from Fragment periods.
					
					if (fragments.hasParameter(peElementId)) {
						// For fragments of other periods the multiplier is the LOP units, and only
						// pro-rata elements change. Example: 12000 with 2 LOP units over 30 adds
						// 800.
						actualWUnits = ((Double) fragments.getParameterBy(PARAM_ID_LOP_UNITS).getValue()).floatValue();
						fragmentValue = ((Double) fragments.getParameterBy(peElementId).getValue()).floatValue();
						if (this.isProrataReqd == 1) {
							reElementValue += fragmentValue * (actualWUnits / fragProcessPeriodUnits);
						}
					}
				}
			}
		}
		return reElementValue;
	}

	/**
	 *Applies the PreProcessing rule defined to a resource.
	 */
	private void preProcessingRule(String preProcRule)throws RSPException {
		// Splitting up of the preProcessing rules.
		String[] rules = preProcRule.split("[;]");		
		// Rules are separated by ';' and each must read "target := expression". A rule without
		// ":=" fails when reading the right-hand side. A trailing ';' is dropped by split.
		double round = 0.0;
		double value = 0.0;
		FloatExpression ProRound = new FloatExpression();
		for (int i = 0; i < rules.length; i++) {

			String[] elmFlds = rules[i].split(":=");
			FloatExpression expressionObj = new FloatExpression();

			if (elmFlds[1].trim().contains("RoundOff")) {
				// For "x := RoundOff(a*b,R)" the text in parentheses is "a*b,R". Only a*b is
				// evaluated, and the whole "a*b,R" is passed to getRoundOffValue, so the
				// expression may hold neither commas nor parentheses.
				String[] eleFlds1 = elmFlds[1].split("[()]");
				// EVALUATE THE FORMULA OVER HERE.
				String[] eleFlds2 = eleFlds1[1].split(",");
				ProRound.setElement(parent);
				ProRound.setArgument(eleFlds2[0]);
				ProRound.setDescriptiveParameter(descriptiveParameter);

				value = ProRound.evaluateFormula();
				round = GetRoundOffValue.getRoundOffValue(value, eleFlds1[1]);
			} else {
				expressionObj.setElement(parent);
				expressionObj.setArgument(elmFlds[1].trim());
				expressionObj.setDescriptiveParameter(descriptiveParameter);
				round = expressionObj.evaluateFormula();
			}
			// Adding the PreProcessed amount to the Workflow.
			com.weltavex.core.base.model.parameter.Parameter param = new FloatParameter(
					elmFlds[0].trim(), elmFlds[0].trim(), round);
			// Each result is posted under its trimmed target id on the element the rules are
			// evaluated against, before the next rule runs.
			workflowElement.addParameter(param);

		}

	}

	/**
	 *Applies the Actual Rule defined to a Resource.
	 */
	private void actualRule(String actRule)throws RSPException {
		// EVALUATE THE FORMULA OVER HERE.
		FloatExpression reExpObj = new FloatExpression();
		reExpObj.setElement(parent);
		reExpObj.setArgument(actRule);
		reExpObj.setDescriptiveParameter(descriptiveParameter);
		// This overwrites any value computed so far.
		reElementValue = reExpObj.evaluateFormula();
	}

	/**
	 *Applies the rounded value.
	 */
	private void roundingRule(String roundPar) throws RSPException {
		// Rounding reads the unclamped value. Only the re value posted afterwards is clamped at
		// zero, so aeElementValue can stay negative. The second argument has the same
		// "id,parameter" shape as the RoundOff rule text.
		aeElementValue = GetRoundOffValue.getRoundOffValue(reElementValue,reElementId + "," + roundPar);

		if (reElementValue < 0.0)
			reElementValue = 0.0;

		com.weltavex.core.base.model.parameter.Parameter param = new FloatParameter(reElementId, reElementId, reElementValue);
		workflowElement.addParameter(param);
	}

	/**
	 *Applies the Standard Rule to the resource.
	 */
	private void standardRule(String stdRule)throws RSPException {

		// EVALUATE THE FORMULA OVER HERE.
		if (isCTCElement == 0) {

			// For non-CTC elements, an empty standard rule means the rounded value is used.
			if (stdRule.length() > 0) {
				FloatExpression stdExpObj = new FloatExpression();
				stdExpObj.setElement(parent);
				stdExpObj.setArgument(stdRule);
				stdExpObj.setDescriptiveParameter(descriptiveParameter);

				seElementValue = stdExpObj.evaluateFormula();
			} else {
				seElementValue = aeElementValue;

			}
		} else { // CTC Elements supercede Standard Rule.

			// CTC elements take the current CTC pe value. A missing value or -1 gives 0.
			if (resourceCurrentCTC.hasParameter(peElementId))

				toCalElement = ((Double) resourceCurrentCTC.getParameterBy(peElementId).getValue()).floatValue();
			else
				toCalElement = 0;

			if (toCalElement == -1.0)
				seElementValue = 0;
			else {
				seElementValue = toCalElement;
			}
		}
		com.weltavex.core.base.model.parameter.Parameter param = new FloatParameter(
				seElementId, seElementId, seElementValue);

		workflowElement.addParameter(param);
	}

	/**
	 *Calculates the Earnings value accumulated for this particular employee
	 */
	private void earningsCalculation() throws RSPException {
		// This is a running total across elements on the same workflow element. Only earnings
		// (code 1) add to it; deductions leave it unchanged here.
		double earn = 0.0;
		
		if (workflowElement.hasParameter(PARAM_ID_EARNINGS)) {
			earn = ((Double) workflowElement.getParameterBy(PARAM_ID_EARNINGS).getValue()).floatValue();
		}

		if (earningOrDeduction == 1)
			earn = earn + aeElementValue;

		com.weltavex.core.base.model.parameter.Parameter param = new FloatParameter(PARAM_ID_EARNINGS, PARAM_ID_EARNINGS, earn);
		workflowElement.addParameter(param);
	}

	/**
	 * 
	 * Calculates the projected Income value for this particular employee
	 */
	private void projectedIncome() throws RSPException {
		double projIncm = 0.0;
		Resource resourceTaxProofs = null;
		// Remaining months are read even when projection is off, so the tax proof resource must
		// hold them as an Integer.
		String taxProofResId = order.getParameterBy(PARAM_ID_TAX_PROOF_RES_ID).getValueAsString();
		resourceTaxProofs = ResourceMap.getEntryBy(taxProofResId);
		Parameter param = resourceTaxProofs.getParameterBy(PARAM_ID_TAX_REMAINING_MONTHS);		
			this.taxRemainingMonths = (Integer) param.getValue();
		
				if (workflowElement.hasParameter(PARAM_ID_PROJECTED_INCOME)) {
			projIncm = ((Double) workflowElement.getParameterBy(PARAM_ID_PROJECTED_INCOME).getValue()).floatValue();
		}
		if (isProjectionReqd == 1) {
			// Code 1 adds and every other code subtracts. Example: a standard value of 5000 with 9
			// remaining months adds 45000.
			if (earningOrDeduction == 1)
				projIncm = projIncm + (this.seElementValue * this.taxRemainingMonths);
			else
				projIncm = projIncm - (this.seElementValue * this.taxRemainingMonths);

		}
		com.weltavex.core.base.model.parameter.Parameter param1 = new FloatParameter(
				PARAM_ID_PROJECTED_INCOME, PARAM_ID_PROJECTED_INCOME, projIncm);
		workflowElement.addParameter(param1);
	}

	/**
	 * Calculates the Taxable income gross value for this particular employee
	 */
	private void taxableCurrentMonthGross() throws RSPException{
		// This uses the computed value, not the rounded one. For taxable elements code 1 adds and
		// code 2 subtracts; other codes leave the total unchanged.
		double taxGross = 0.0;
		if (workflowElement.hasParameter(PARAM_ID_TAXABLE_CURRENT_MONTH_GROSS)) {
			taxGross = ((Double) workflowElement.getParameterBy(PARAM_ID_TAXABLE_CURRENT_MONTH_GROSS).getValue()).floatValue();
		} 

		if (earningOrDeduction == 1)
		{
			if (isTaxable == 1)
				taxGross = taxGross + reElementValue;
		}

		if (earningOrDeduction == 2)
		{
			if (isTaxable == 1)
				taxGross = taxGross - reElementValue;
		}
		com.weltavex.core.base.model.parameter.Parameter param = new FloatParameter(PARAM_ID_TAXABLE_CURRENT_MONTH_GROSS, PARAM_ID_TAXABLE_CURRENT_MONTH_GROSS, taxGross);
		workflowElement.addParameter(param);	
	}
	/** calclculates supplementary income
	 * 
	 */
	private void supplementaryIncome() throws RSPException{
		double taxSupp = 0.0;
		if (workflowElement.hasParameter(PARAM_ID_SUPINCOME)) {
			taxSupp = ((Double) workflowElement.getParameterBy(PARAM_ID_SUPINCOME).getValue()).floatValue();
		} 

		// Supplementary elements add their computed value, not the rounded one.
		if (isSupplementary == 1)
		{
			
			
				taxSupp = taxSupp + reElementValue;
		}

		com.weltavex.core.base.model.parameter.Parameter param = new FloatParameter(PARAM_ID_SUPINCOME, PARAM_ID_SUPINCOME,taxSupp );
		workflowElement.addParameter(param);	
}
}
