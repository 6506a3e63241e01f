/*
 * Computes interest on an overdue amount for one account between the last interest calculation
 * date and a run date. The span is cut into segments wherever the account's debt status or a prime
 * rate changes. evaluate reads twelve comma-separated arguments and collects the change times in a
 * set ordered by StateValueComparator. For each segment it looks up a rate by composite key and
 * adds principal × days × (rate + prime rate) / 36500. Exceptions raised during the calculation
 * are not thrown; they are reported through status parameters added to the element, next to the
 * returned amount.
 */
package com.weltavex.core.base.formula;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.IntegerParameter;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.base.model.stateVariable.FloatValue;
import com.weltavex.core.base.model.stateVariable.StateValue;
import com.weltavex.core.base.model.stateVariable.StringState;
import com.weltavex.core.base.model.stateVariable.StringValue;
import com.weltavex.core.base.query.comparator.StateValueComparator;
import com.weltavex.core.helper.ISO8601FormatFactory;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class GetRMSInterestOnArrearAmount extends CalculationFormula {

	private static final long serialVersionUID = 1L;

	protected static Logger logger = Logger.getLogger(GetRMSInterestOnArrearAmount.class);
	
    /**
     * Ids and display names of the two status parameters that evaluate adds to its element after
     * the calculation, whether it succeeded or not.
     */
    public static final String PARAM_ID_STATUS="status";  
    public static final String PARAM_ID_STATUS_MSG="statusMsg";  
    public static final String PARAM_NAME_STATUS="Status";  
    public static final String PARAM_NAME_STATUS_MSG="Status Message";  

    @Override
	public Parameter<?> evaluate() throws RSPException {
		double totalInterest = 0.0;
		// arguments
		String[] args = argument.split(",");
		int numParams = 12;
		// This check sits outside the try block, so a wrong count throws instead of being reported
		// through the status parameters.
		if (args.length != numParams)
			throw new RSPException("Number of arguments should be twelve", "no.of.argument.mismatch");

		// Argument order: account resource key, product code, department code, account category,
		// fallback debt status, last calculation date, run date, total due amount, prime rate
		// resource key, prime rate state variable id, debt status state variable id, interest rate
		// resource key.
		String custAccountNo = args[0].trim();
		String productCode = args[1].trim();
		String departmentCode = args[2].trim();
		String custAccountCateg = args[3].trim();
		String accountDebtStatus = args[4].trim();
		String lastInterestCalcDate = args[5].trim();
		long lastInterestCalcDateLong = 0L;
		String runDate = args[6].trim();
		long runDateLong = 0L;
		String totalAmount = args[7].trim();
		double totalDueAmount = 0.0;
		String primeRateResourceKey = args[8].trim();
		String primeRateResource = args[9].trim();
		String debtStatusValue = args[10].trim();
		String interestRateResourceKey = args[11].trim();
		
		double interestValue = 0.0;
		// Holds the segment boundaries. Because it is a TreeSet, values the comparator ranks equal
		// are kept once.
		SortedSet<FloatValue> debtStatusSortedSet = new TreeSet<FloatValue>(new StateValueComparator());
		long indTime = 0L;
		
		int status = 0;
		String statusMsg = "Success";
		
		StringState debtStatusStateVar = null;
	    boolean resourceExist = false;
	    String debtStatusPrevious ="";
				
		try {
			
			
			if (custAccountNo.startsWith("$"))
				custAccountNo = getKeyFromParameter(custAccountNo);

			if (productCode.startsWith("$"))
				productCode = getKeyFromParameter(productCode);

			if (departmentCode.startsWith("$"))
				departmentCode = getKeyFromParameter(departmentCode);

			if (custAccountCateg.startsWith("$"))
				custAccountCateg = getKeyFromParameter(custAccountCateg);

			if (accountDebtStatus.startsWith("$"))
				accountDebtStatus = getKeyFromParameter(accountDebtStatus);

			if (lastInterestCalcDate.startsWith("$"))
				lastInterestCalcDate = getKeyFromParameter(lastInterestCalcDate);
			// Both dates are parsed to longs that are treated as milliseconds, since the day count
			// below divides by 1000 * 60 * 60 * 24.
			lastInterestCalcDateLong = ISO8601FormatFactory.getInstance().getDateFormat().parse(lastInterestCalcDate);

			if (runDate.startsWith("$"))
				runDate = getKeyFromParameter(runDate);
			runDateLong = ISO8601FormatFactory.getInstance().getDateFormat().parse(runDate);
			
			if (totalAmount.startsWith("$"))
				totalAmount = getKeyFromParameter(totalAmount);
			totalDueAmount = Double.parseDouble(totalAmount);
			
			if (primeRateResourceKey.startsWith("$"))
				primeRateResourceKey = getKeyFromParameter(primeRateResourceKey);

			if (primeRateResource.startsWith("$"))
				primeRateResource = getKeyFromParameter(primeRateResource);

			if (debtStatusValue.startsWith("$"))
				debtStatusValue = getKeyFromParameter(debtStatusValue);

			if (interestRateResourceKey.startsWith("$"))
					interestRateResourceKey = getKeyFromParameter(interestRateResourceKey);
			
            if (logger.isDebugEnabled()) 
			{   
            	logger.debug("custAccountNo:"+custAccountNo);
            	logger.debug("productCode:"+productCode);
            	logger.debug("departmentCode:"+departmentCode);
            	logger.debug("custAccountCateg:"+custAccountCateg);
            	logger.debug("accountDebtStatus:"+accountDebtStatus);
            	logger.debug("lastInterestCalcDate:"+lastInterestCalcDate);
            	logger.debug("runDate:"+runDate);
            	logger.debug("totalAmount:"+totalAmount);
			}
			
			
			// Any exception from these lookups, the casts or the parsing above is caught below and
			// reported as status 9999.
			FloatState primeRateStateVar = (FloatState)RSPContainerHelper.getResourceMap(true).getEntryBy(primeRateResourceKey).getStateVariableBy(primeRateResource);
			Resource paramResource = RSPContainerHelper.getResourceMap(true).getEntryBy(interestRateResourceKey);
			
			Resource custAccountResource = RSPContainerHelper.getResourceMap(true).getEntryBy(custAccountNo);
			// Without the account resource, the debt status history is skipped and every segment
			// uses the fallback debt status from the arguments.
			if (custAccountResource != null) resourceExist = true;
			if (resourceExist){
				debtStatusStateVar = (StringState)custAccountResource.getStateVariableBy(debtStatusValue);					
	
				Iterator<StateValue<String>> debtStatusValueIter = debtStatusStateVar.getValues().iterator();
				while(debtStatusValueIter.hasNext()){
					StringValue DSValueFromList = (StringValue) debtStatusValueIter.next();
					long tempDatetimeDebtStatus = DSValueFromList.getTime();
		
					if (logger.isDebugEnabled()){
						{
							String tempDebtStatusValue = DSValueFromList.getValue();
			            	logger.debug("debtStatusValue:"+tempDebtStatusValue);
			            	logger.debug("debtStatusTime:"+tempDatetimeDebtStatus); 
							logger.debug("debtStatusTimeString:"+ISO8601FormatFactory.getInstance().formatDate(tempDatetimeDebtStatus));
						}
					}
					// Only changes strictly inside the period become boundaries; a change exactly
					// on either date is left out. The 0.0 marker value is never read, only its
					// time.
					if (tempDatetimeDebtStatus > lastInterestCalcDateLong && tempDatetimeDebtStatus < runDateLong) { 
						debtStatusSortedSet.add(new FloatValue(null,tempDatetimeDebtStatus,0.0));
					}                                                                              
				}
			}
			Iterator<StateValue<Double>> primeRateValueIter = primeRateStateVar.getValues().iterator();
			
			while(primeRateValueIter.hasNext()){
				FloatValue PRValueFromList = (FloatValue) primeRateValueIter.next();
				long tempDatetimePR = PRValueFromList.getTime();
				if (logger.isDebugEnabled()){
					{
						double tempPRValue = PRValueFromList.getValue(); 
		            	logger.debug("primeRateValue:"+tempPRValue);
		            	logger.debug("primeRateTimeLong:"+tempDatetimePR); 
						logger.debug("primeRateTimeString:"+ISO8601FormatFactory.getInstance().formatDate(tempDatetimePR)); 
					}
				}
				if (tempDatetimePR > lastInterestCalcDateLong && tempDatetimePR < runDateLong) { 
					debtStatusSortedSet.add(PRValueFromList);
				}                                                                              
			}

			// The run date closes the last segment, so even with no changes there is one segment
			// from the last calculation date to the run date.
			debtStatusSortedSet.add(new FloatValue(null,runDateLong,0.0));

			indTime = lastInterestCalcDateLong;
			
			Iterator<FloatValue> combinedStateValueIter = debtStatusSortedSet.iterator();
			FloatValue combinedValueFromList = null;
			
			while(combinedStateValueIter.hasNext()){
				combinedValueFromList = combinedStateValueIter.next();
				long tempCombinedTime = combinedValueFromList.getTime();
				if (logger.isDebugEnabled()){
					{ 
		            	logger.debug("combinedTimeLong:"+tempCombinedTime); 
						logger.debug("combinedTimeString:"+ISO8601FormatFactory.getInstance().formatDate(tempCombinedTime)); 
					}
				}
				

				debtStatusPrevious = "";
				if (resourceExist){
					// The debt status and prime rate are taken at the start of each segment
					// through getValueAt(indTime), so a change at a boundary applies to the
					// segment that follows it.
					debtStatusPrevious = debtStatusStateVar.getValueAt(indTime).getValue();
				} else {
					debtStatusPrevious = accountDebtStatus;
				}
				
				// The four parts are joined without a separator to form the id of the rate
				// parameter on the interest rate resource.
				StringBuilder ioaCompositeKey = new StringBuilder();
				ioaCompositeKey.append(productCode);
				ioaCompositeKey.append(departmentCode);
				ioaCompositeKey.append(custAccountCateg);
				ioaCompositeKey.append(debtStatusPrevious);
				
				double ioaFragmentAmount = 0.0;
				// Counts whole days only: integer division drops any part of a day, so a 36-hour
				// segment counts as 1 day.
				long intervalTime = (tempCombinedTime - indTime) / (1000 * 60 * 60 * 24);
				if (paramResource.hasParameter(ioaCompositeKey.toString())){
					interestValue = ((FloatParameter)paramResource.getParameterBy(ioaCompositeKey.toString())).getValue();
				} else {
					// The loop goes on: interestValue keeps the previous segment's rate, or 0.0
					// for the first segment. A later missing key overwrites the message.
					status = 1;
					statusMsg = "Interest rate not available for composite key : " + ioaCompositeKey.toString();
				}
				double primeRateValueTemp = primeRateStateVar.getValueAt(indTime).getValue(); 
				
				//ioaFragAmt = principal * intervalDays * (interestRate + primeRate) / 36500
				ioaFragmentAmount = (totalDueAmount * intervalTime * (interestValue+primeRateValueTemp))/(36500);
				if (logger.isDebugEnabled()){
					{   
		            	logger.debug("compositeKey:"+ioaCompositeKey); 
						logger.debug("interestValue:"+interestValue); 
						logger.debug("primeRateValue:"+primeRateValueTemp); 
						logger.debug("fragmentDays:"+intervalTime); 
						logger.debug("ioaFragAmt:"+ioaFragmentAmount); 
					}
				}
				// For example, 10000 due over 30 days at rate 2 plus prime rate 4 adds 10000 * 30
				// * 6 / 36500, about 49.32.
				totalInterest = totalInterest+ioaFragmentAmount;
				indTime = tempCombinedTime;
			}
			
			if (logger.isDebugEnabled()){   
				logger.debug("ioaCalcAmount:"+totalInterest); 
			}                                                
                                                                                                                       
			


		} catch (Exception e) {
			// Only status 0 is replaced, so a missing-rate status 1 and its message survive a
			// later exception. totalInterest keeps whatever was summed before the failure.
			if (status == 0){
				status = 9999;
				statusMsg = "Error due to "+e.getMessage();
			}
		}


		
        WorkflowElement element = (WorkflowElement) getElement();
        
        IntegerParameter statusParam = new IntegerParameter(PARAM_ID_STATUS, PARAM_NAME_STATUS, status);
        element.addParameter(statusParam);
        StringParameter statusMsgParam = new StringParameter(PARAM_ID_STATUS_MSG, PARAM_NAME_STATUS_MSG, statusMsg);
        element.addParameter(statusMsgParam);
        // The amount takes its id, name and display metadata from the descriptive parameter and is
        // not rounded.
        FloatParameter returnParam = new FloatParameter(descriptiveParameter.getId(), descriptiveParameter.getName(), 
        		totalInterest);
        returnParam.setHidden(descriptiveParameter.isHidden());
        returnParam.setUom(descriptiveParameter.getUom());
        returnParam.setInterpretation(descriptiveParameter.getInterpretation());
        returnParam.setSortIndex(descriptiveParameter.getSortIndex());
        returnParam.setParent(getElement());
        return returnParam;

	}

}
