/*
 * Takes the accumulated Earnings from the workflow element and subtracts each configured deduction
 * from it in turn, recording for every deduction the amount actually taken and the amount carried
 * over. Deduction ids and their recovery flags come from the shared deduction resource as two
 * comma-separated lists that are matched by position. The list order matters, because earlier
 * deductions use up earnings before later ones are tried. Whatever remains is written back as both
 * net pay and Earnings, and the formula returns a "success" string.
 */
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

import org.apache.log4j.Logger;

/**
 * Computes the net pay for a resource.
 * 
 */

public class PayrollComputeNetPay extends CalculationFormula {
	private static final long serialVersionUID = 1L;
	protected static Logger logger = Logger.getLogger(PayrollComputeNetPay.class);
	public static final String RESOURCE_DEDUCTION="deductionResource";
	public static final String PARAMETER_DED_ELEMENTS="deductionElements";
	public static final String PARAMETER_RECOVERY_FLAG="recoveryFlag";
	public static final String ELEMENT_EARNINGS="Earnings";
	
	/**
	 * 
	 * Performs the Compute netpay calculation.
	 */
	@Override
	public Parameter<?> evaluate() throws RSPException {
		float netpay = 0.0F;
		float earnings = 0.0F; 
		ParameterizedElement element = getElement();
		ElementMap<Resource> resourceMap = RSPContainerHelper.getResourceMap(true);
		ElementMap<Order> OrderMap = RSPContainerHelper.getOrderMap(true);
		Order order = OrderMap.getEntryBy(element.getId());
		WorkflowElement currentWorkflowElement = (WorkflowElement) getElement();
		Resource deductionResource = resourceMap.getEntryBy(RESOURCE_DEDUCTION);
		logger.debug("THE EMPLOYEE ID IS"+order.getId());
		//getting the parameter values of that resource which need to pick up the rules to check the calculation scheme
		String deductionElementsStr = deductionResource.getParameterBy(PARAMETER_DED_ELEMENTS).getValueAsString();
		String recoveryFlagStr = deductionResource.getParameterBy(PARAMETER_RECOVERY_FLAG).getValueAsString();
		// Entry i of one list pairs with entry i of the other, so "a,b" with "1,0" gives deduction
		// a flag 1 and deduction b flag 0.
		String[] deductionElements = deductionElementsStr.split(",");
		String[] recoveryFlag = recoveryFlagStr.split(",");
		com.weltavex.core.base.model.parameter.Parameter param = null;

		String output = "failure";

		
		float carryForwardAmount=0.0F;;
		// Earnings is a running balance that each applied deduction lowers, so every later
		// comparison sees only what is left.
		earnings =((Double)currentWorkflowElement.getParameterBy(ELEMENT_EARNINGS).getValue()).floatValue();
		logger.debug("the earnings before calculating netpay  "+earnings);


		if (deductionElements.length == recoveryFlag.length)
		{
			for(int i=0;i<deductionElements.length;i++)
			{
				// Reset for each deduction so a carry-over from an earlier one never leaks into
				// this one's deducted amount.
				carryForwardAmount = 0.0F;
				float recFlag=0.0F;
				float eleValue=0.0F; 
				float dedAmount=0.0F;
				
				String element1 = "ae" + deductionElements[i];
				logger.debug("the element is"+element1);
				try{
				// The flag is parsed even when the deduction has no value on the workflow element,
				// so any non-numeric entry stops the whole computation.
				recFlag=Float.parseFloat(recoveryFlag[i]);
				}
				catch(Exception e){
					throw new RSPException("Non-Integer Value is available in the parameter "+ PARAMETER_RECOVERY_FLAG+
							" present in "+RESOURCE_DEDUCTION,
							"payroll.ComputeNetPay.msg1");
				}
				logger.debug("the recoveryFlag is  "+recFlag);
				// A deduction with no "ae" value is skipped entirely and gets no carry-over
				// parameter.
				if (currentWorkflowElement.hasParameter(element1))
				{
					com.weltavex.core.base.model.parameter.Parameter tempparam = currentWorkflowElement.getParameterBy(element1);
					eleValue=((Double)tempparam.getValue()).floatValue();
					
					
					// With 400 left and a deduction of 700, flag 1 takes 400, carries 300 and
					// leaves 0, while any other flag takes nothing, carries all 700 and leaves
					// 400.
					if(eleValue>earnings)
					{
						if(recFlag==1.0F)
						{
						carryForwardAmount=eleValue-earnings;
						earnings =0.0F;//Earnings are equalised to zero if the deduction is greater than Earnings
						}
						else
						{
						carryForwardAmount=eleValue;//The whole deduction is carried over
						}
					}
					else
					{
						earnings=earnings-eleValue;//Substract the deduction from the earnings.
					}
					
					
					// Equals eleValue when it fits within earnings, the remaining earnings under
					// flag 1, and 0 under any other flag.
					dedAmount=eleValue-carryForwardAmount;//Deducted Amount is the amount of deduction elements deducted for this Particular elements.
					
					logger.debug(	"Carryforward is"+carryForwardAmount);
					
					logger.debug("the actualamount deducted for "+element1+"is"+dedAmount);

					logger.debug("the earnings after deduction of "+element1+"is"+earnings);
					
					String carryForwardId="cf"+deductionElements[i];
					
					param = new FloatParameter(carryForwardId, "Carryover-" + deductionElements[i], carryForwardAmount);
					
					com.weltavex.core.base.model.parameter.Parameter param1 = new FloatParameter(element1,element1, dedAmount);

					currentWorkflowElement.addParameter(param);
					// Replaces the deduction's "ae" value with the amount actually deducted, so
					// reading it after this formula gives the deducted amount rather than the
					// original one.
					currentWorkflowElement.addParameter(param1);
									
				}
			}
			logger.debug("the netpay is"+earnings);
			netpay=earnings;
			param = new FloatParameter("aeNT", "NET PAY", netpay);
			currentWorkflowElement.addParameter(param);
			// Earnings is overwritten with the post-deduction balance, which matches aeNT.
			param = new FloatParameter(ELEMENT_EARNINGS, ELEMENT_EARNINGS, earnings);
			currentWorkflowElement.addParameter(param);
			output = "success";
		}
		else
		{
			throw new RSPException("Number of values in deElements"+
					" and "+PARAMETER_RECOVERY_FLAG+" parameter in "+RESOURCE_DEDUCTION+
					" is not "+"Same",
					"payroll.ComputeNetPay.msg2");
		}
		return new StringParameter(descriptiveParameter.getId(), descriptiveParameter.getName(),	output);
	}
}
