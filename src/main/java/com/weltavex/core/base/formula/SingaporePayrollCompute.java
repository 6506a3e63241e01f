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
import com.weltavex.core.base.model.parameter.StringParameter;

public class SingaporePayrollCompute extends CalculationFormula {
/*
 * This Formula belongs to the below Payroll Usecase.....
 * 1.Singapore Payroll
 * 
 * In this formula, the order's 'Contributor, pr_Year' values and the slab codes of its 'age, salary' values
 * form the id of the parameter that is looked up in the resource sgCPFSlab.
 * And the Resource Id called sgAgeSlab, sgSalarySlab, sgCPFSlab are taken as constants.
 * 	The value of that parameter in sgCPFSlab holds the below values, comma separated.
 * 	1.ordWagePer
 * 	2.maxLimit
 * 	3.diffAmount
 * 	4.diffNr
 * 	5.diffDr
 * 	6.addlWagePer
 * 	7.fixedDedAmount
 * 
 * In the end of evaluate() method, we have been creating these parameters and assigned them to the WorkflowElement 
 * of this formula.
 */	
	
	
	private static final long serialVersionUID = 1L;
	private final String RESOURCE_ID_AGE_SLAB = "sgAgeSlab";
	private final String RESOURCE_ID_SALARY_SLAB = "sgSalarySlab";
	private final String RESOURCE_ID_CPF_SLAB = "sgCPFSlab";
	private final String PARAM_ID_Contributor="Contributor";
	private final String PARAM_ID_PR_YEAR="pr_Year";
	private final String PARAM_ID_AGE="age";
	private final String PARAM_ID_SALARY="salary";
	
	private final String PARAM_ID_ORD_WAGE_PER="ordWagePer";
	private final String PARAM_ID_MAX_LIMIT="maxLimit";
	private final String PARAM_ID_DIFF_AMOUNT="diffAmount";
	private final String PARAM_ID_DIFF_NR="diffNr";
	private final String PARAM_ID_DIFF_DR="diffDr";
	private final String PARAM_ID_ADDL_WAGE_PER="addlWagePer";
	private final String PARAM_ID_FIXED_DED_AMOUNT="fixedDedAmount";
	
	
	
	@Override
	public Parameter<?> evaluate() throws RSPException {
		
		ParameterizedElement el = getElement();
		StringBuilder sb = new StringBuilder();
		ElementMap orderMap=RSPContainerHelper.getOrderMap(true);
		ElementMap resourceMap=RSPContainerHelper.getResourceMap(true);
		WorkflowElement payroll = (WorkflowElement) getElement();

		Resource ageSlab = (Resource) resourceMap.getEntryBy(RESOURCE_ID_AGE_SLAB);
		Resource salaryslab = (Resource) resourceMap.getEntryBy(RESOURCE_ID_SALARY_SLAB);
		Resource CPFSlab = (Resource) resourceMap.getEntryBy(RESOURCE_ID_CPF_SLAB);
		// The order is looked up by this element's own id, so the workflow element and its order
		// must share an id.
		Order order= (Order)orderMap.getEntryBy(el.getId());
		int contributor=0;
		int pr_year=0;
		float age =0;
		float salary=0;
		// Any failure here becomes one RSPException naming the order, whether a parameter is
		// missing or its value is not a Double. Contributor and pr_Year are truncated, so 3.7
		// becomes 3.
		try{
		Parameter<?> contParam=order.getParameterBy(PARAM_ID_Contributor);
		contributor = ((Double)contParam.getValue()).intValue();
		Parameter<?> pryearParam=order.getParameterBy(PARAM_ID_PR_YEAR);
		pr_year = ((Double)pryearParam.getValue()).intValue();
		Parameter<?> ageParam=order.getParameterBy(PARAM_ID_AGE);
		age = ((Double)ageParam.getValue()).floatValue();
		Parameter<?> salaryParam=order.getParameterBy(PARAM_ID_SALARY);
		salary = ((Double)salaryParam.getValue()).floatValue();
		}catch (Exception e) {
			throw new RSPException("Please check whether Contributor,pr_Year,age,salary Parameter's are available in Order with Id $ordId",
					"payroll.singaporeCompute.orderParameterCheck","ordId",el.getId());
		}
		// The lookup key is built with no separators, in this order: contributor, pr_Year, age
		// slab id, salary slab id. Contributor 1, year 2, age slab "A3" and salary slab "S1" give
		// "12A3S1". An unmatched slab appends "fail".
		sb.append(contributor);
		sb.append(pr_year);
		String ageSlabBracket = slabValue(age, ageSlab);
		String salarySlabBracket = slabValue(salary, salaryslab);
		sb.append(ageSlabBracket);
		sb.append(salarySlabBracket);
		// A missing key, fewer than seven values, and unparsable values each raise their own
		// RSPException. Values after the seventh are ignored.
		if(CPFSlab.hasParameter(sb.toString())){
		Parameter<?> temp = CPFSlab.getParameterBy(sb.toString());
		String paraString=temp.getValueAsString();
		String paras[]=paraString.split(",");
		if(paras.length>=7){
		try{
		// Float.parseFloat ignores surrounding whitespace, so "0.2, 500" parses.
		FloatParameter ordWagePer=new FloatParameter(PARAM_ID_ORD_WAGE_PER,PARAM_ID_ORD_WAGE_PER,Float.parseFloat(paras[0]));
		FloatParameter maxLimit=new FloatParameter(PARAM_ID_MAX_LIMIT,PARAM_ID_MAX_LIMIT,Float.parseFloat(paras[1]));
		FloatParameter diffAmount=new FloatParameter(PARAM_ID_DIFF_AMOUNT,PARAM_ID_DIFF_AMOUNT,Float.parseFloat(paras[2]));
		FloatParameter diffNr=new FloatParameter(PARAM_ID_DIFF_NR,PARAM_ID_DIFF_NR,Float.parseFloat(paras[3]));
		FloatParameter diffDr=new FloatParameter(PARAM_ID_DIFF_DR,PARAM_ID_DIFF_DR,Float.parseFloat(paras[4]));
		FloatParameter addlWagePer=new FloatParameter(PARAM_ID_ADDL_WAGE_PER,PARAM_ID_ADDL_WAGE_PER,Float.parseFloat(paras[5]));
		FloatParameter fixedDedAmount=new FloatParameter(PARAM_ID_FIXED_DED_AMOUNT,PARAM_ID_FIXED_DED_AMOUNT,Float.parseFloat(paras[6]));
		// Parameters are attached only after all seven parse, so a parse failure leaves the
		// payroll element unchanged.
		payroll.addParameter(ordWagePer);
		payroll.addParameter(maxLimit);
		payroll.addParameter(diffAmount);
		payroll.addParameter(diffNr);
		payroll.addParameter(diffDr);
		payroll.addParameter(addlWagePer);
		payroll.addParameter(fixedDedAmount);
		}catch (Exception e) {
			throw new RSPException("Please check whether the values in the ParameterId $paramId available in Resource with Id $resId is of integer,float type",
					"payroll.singaporeCompute.resParameterCheck","paramId",sb.toString(),"resId",RESOURCE_ID_CPF_SLAB);
		}
		}else{
			throw new RSPException("Please check the '$paramId' Parameter of Resource with Id '$resId' holds minimum of seven values",
					"payroll.singaporeCompute.resourceParamValuecheck","paramId",sb.toString(),"resId",RESOURCE_ID_CPF_SLAB);
		}
		}else{
			throw new RSPException("Resource with Id '$resId' doesn't hold the ParameterId '$paramId',so please check your Inputs in Order.",
					"payroll.singaporeCompute.resourceParamCheck","resId",RESOURCE_ID_CPF_SLAB,"paramId",sb.toString());
		}
		
		// The returned parameter holds the lookup key, not a computed amount.
		return new StringParameter("employee","employeeid",sb.toString());
	}
	/*
	 * this method is used to get the slabs the particular 'arg' value falls into and 
	 * finally relate them to the slab code.
	 */
	private String slabValue(float arg, Resource res) throws RSPException
	{
		// "fail" marks no match yet. Parameters whose value does not split into exactly two
		// comma-separated bounds are skipped.
		String str = "fail";
		for (Parameter<?> p : res.getParameterAsList()) {
			String s = p.getId();		
			String bracket = res.getParameterBy(s).getValueAsString();
			String s1[] = bracket.split(",");
			if (s1.length == 2) {
				// Once a slab matches, later ones are not compared, so overlapping ranges resolve
				// to the first in list order.
				if (str.equals("fail")) {
					str = slabComparison(arg, s, s1);
				}
			}
		}
		logger.info("the slabcheck method is" + str);
		return str;
	}
	
	//checks the range of the given arg in the slab by which arg falls into..
	private String slabComparison(float arg,String s,String... s1) throws RSPException{
		// The range excludes the lower bound and includes the upper: with "20,30", 20 does not
		// match and 30 does. Non-numeric bounds throw NumberFormatException out of evaluate().
		float d1 = Float.parseFloat(s1[0]);
		float d2 = Float.parseFloat(s1[1]);
		if(arg>d1 && arg<=d2)
			return s;
		else
			return "fail";
	}

}
