package com.weltavex.core.base.formula;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Objectives;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.helper.ParameterHelper;

import java.util.List;

/**
 * This formula retrieves the interest rate via a look-up based on the account status (aS), account category (aC)
 * and product code (pC) values of the element. The look-up resource given in the argument holds entries of the form
 * <tt>aS, aC, pC, rate</tt>.
 * <p>
 * The first pass looks for an exact match. If none is found, a second pass matches entries whose product code is
 * 'All', and a third pass matches entries whose product code and account category are both 'All'. If no entry
 * matches at all, the rate of the first entry is used.
 */
public class RMSGetInterestRate extends CalculationFormula
{
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** Constructor */
	public RMSGetInterestRate()
	{
		super();
	}

	/**
	 * @see com.weltavex.core.base.formula.AbstractFormula#evaluate()
	 */
	@Override
	public Parameter<Double> evaluate() throws RSPException
	{
		// The result's parent is always the formula's own element, even when the look-up values
		// below are read from the parent of an Objectives element.
		ParameterizedElement element = getElement();
		// get the resource
		Resource r = RSPContainerHelper.getResourceMap(true).getEntryBy(argument);
		// in case the calculation is executed in an objective, the look-up values are taken from the owning element
		if (element instanceof Objectives)
		{
			element = element.getParent();
		}
		final String aS = "accountStatus";
		final String aC = "accountCategory";
		final String pC = "productCode";
		// search look-up information
		String aSValue = element.getParameterBy(aS).getValueAsString();
		String aCValue = element.getParameterBy(aC).getValueAsString();
		String pCValue = element.getParameterBy(pC).getValueAsString();
		System.out.println("....Account Status = " + aSValue + "....Account Category = " + aCValue + "....Product Code = " + pCValue);
		@SuppressWarnings("unchecked")
		List<String> list = (List<String>) r.getParameterBy("1").getValue();
		// Entries are keyed "1" to n, and each value list holds status, category, product code and
		// rate at indices 0 to 3.
		String val = list.get(3);
		// default interest taken from the first entry, used in case no match is found
		double interest = ParameterHelper.parseToFloat(val);
		@SuppressWarnings("rawtypes")
		List vals = r.getParameterAsList();
		// Only the count of entries is used; each entry is then fetched by its key.
		System.out.println("...found " + vals.size() + "...number of parameters");
		// search in the parameters for the right entry
		boolean interestIsSet = false;
		int size = vals.size();
		// Step 1 - exact match of all values
		System.out.println("First iteration to look out for the product code =... " + pCValue);
		// The loop does not stop at a match, so when several entries match, the last one in key
		// order sets the rate.
		for (int i = 0; i < size; i++)
		{
			// Keys start at "1", so index i reads the entry keyed i + 1.
			Parameter<?> param = r.getParameterBy(new Integer(i + 1).toString());
			@SuppressWarnings("unchecked")
			List<String> value = (List<String>) param.getValue();
			System.out.println("Looking at Parameter:.." + param.getId() + "...and values:.." + value);
			// Comparisons are exact and case-sensitive, checked in the order product code,
			// category, status.
			if (value.get(2).equals(pCValue))
			{
				System.out.println("Match found for pCValue =..." + pCValue);
				if (value.get(1).equals(aCValue))
				{
					System.out.println("Match found for aCValue =..." + aCValue);
					if (value.get(0).equals(aSValue))
					{
						interestIsSet = true;
						System.out.println("Match found ........... ");
						// fetch the interest rate
						val = value.get(3);
						interest = ParameterHelper.parseToFloat(val);
						System.out.println("Interest has been set to:...." + interest);
					}
				}
			}
		}

		// step 2 - product code 'All'
		// Check again if the value has been set
		if (!interestIsSet)
		{
			System.out.println("set the product code value to: " + "ALL");
			// From here on pCValue is only logged; the comparison below uses the literal "All", so
			// entries must spell it that way.
			pCValue = "ALL";
			System.out.println("Second Iteration whereby product code has been reset to:..." + pCValue);
			for (int i = 0; i < size; i++)
			{
				Parameter<?> param = r.getParameterBy(new Integer(i + 1).toString());
				@SuppressWarnings("unchecked")
				List<String> value = (List<String>) param.getValue();
				System.out.println("Looking at Parameter:.." + param.getId() + "...and values:.." + value);
				if (value.get(2).equals("All"))
				{
					System.out.println("Match found for pCValue =..." + "All");
					if (value.get(1).equals(aCValue))
					{
						System.out.println("Match found for aCValue =..." + aCValue);
						if (value.get(0).equals(aSValue))
						{
							System.out.println("Match found for aSValue =..." + aSValue);
							interestIsSet = true;
							// fetch the interest rate
							val = value.get(3);
							interest = ParameterHelper.parseToFloat(val);
							System.out.println("Interest has been set to:...." + interest);
						}
					}
				}
			}
		}
		// step 3 - product code and account category 'All'
		// Check again if the value has been set
		if (!interestIsSet)
		{
			System.out.println("set the account category value to: " + "ALL");
			// As in step 2, aCValue is only logged; entries must hold the literal "All" as
			// category.
			aCValue = "ALL";
			System.out.println("Third Iteration whereby:.. product code =..." + pCValue + "..and account category =...." + aCValue);
			for (int i = 0; i < size; i++)
			{
				Parameter<?> param = r.getParameterBy(new Integer(i + 1).toString());
				@SuppressWarnings("unchecked")
				List<String> value = (List<String>) param.getValue();
				System.out.println("Looking at Parameter:.." + param.getId() + "...and values:.." + value);
				if (value.get(2).equals("All"))
				{
					System.out.println("Match found for pCValue =..." + pCValue);
					if (value.get(1).equals("All"))
					{
						System.out.println("Match found for aCValue =..." + aCValue);
						if (value.get(0).equals(aSValue))
						{
							System.out.println("Match found for aSValue =..." + aSValue);
							interestIsSet = true;
							// fetch the interest rate
							val = value.get(3);
							interest = ParameterHelper.parseToFloat(val);
							System.out.println("Interest has been set to:...." + interest);
						}
					}
				}
			}
		}
		// Id, name and display settings are copied from the descriptive parameter; only the value
		// comes from the look-up.
		FloatParameter param = new FloatParameter(descriptiveParameter.getId(), descriptiveParameter.getName(), interest);
		param.setHidden(descriptiveParameter.isHidden());
		param.setUom(descriptiveParameter.getUom());
		param.setInterpretation(descriptiveParameter.getInterpretation());
		param.setSortIndex(descriptiveParameter.getSortIndex());
		param.setParent(getElement());
		return param;
	}
}
