/*
 * Walks the elements of a Script, checking the name and parameters of each plain element and
 * recursing into sub scripts, which must be non-empty and named. Ids of failing elements are
 * appended to validationResult. This class never replaces that list, so ids from sub scripts and
 * from earlier calls stay in it.
 */
package com.weltavex.core.base.policy.validation;

import com.weltavex.core.base.model.DescriptiveParameter;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.ScriptElement;

/**
 * Checks names and arguments of the elements of a script and its sub scripts.
 */

public class StandardPPScriptValidation extends AbstractValidationPolicy
{

	/**
	 * For serialization
	 */
	private static final long serialVersionUID = 1L;
	Boolean isValid;

	/**
	 * Creates a StandardPPScriptValidation
	 */
	public StandardPPScriptValidation()
	{
		isValid = true;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.weltavex.core.base.policy.ValidationPolicy#isValid(java.lang.Object)
	 */
	@Override
	public boolean isValid(Object o)
	{
		if (!(o instanceof Script))
		{
			return false;
		}

		Script script = (Script) o;
		isValid = true;
		for (int i = 0; i < script.getElements().size(); ++i)
		{
			if (!(script.getElements().get(i) instanceof Script))
			{
				ScriptElement scriptElement = script.getElements().get(i);
				if (scriptElement.getName().length() <= 1)
				{
					isValid = false;
					validationResult.add(scriptElement.getId());
				}
				for (String parameterID : scriptElement.getParameterKeySet())
				{
					DescriptiveParameter param = scriptElement.getParameterBy(parameterID);

					// A parameter fails on a name of at most one character, an empty argument, or
					// an argument of exactly "?".
					if (param.getName().length() <= 1 || param.getArgument().length() == 0
							|| param.getArgument().equals("?"))
					{
						isValid = false;
						validationResult.add(param.getId());
					}
				}
			}

			else
			{
				Script tempScript = (Script) script.getElements().get(i);
				if (tempScript.getElements().size() > 0)
				{
					if (tempScript.getName().length() <= 1)
					{
						isValid = false;
						validationResult.add(tempScript.getId());
					}
					// Sub scripts report into the same result and flag
					boolean parentValid = isValid;
					// The recursive call sets isValid to true on entry, so the parent's flag is
					// saved first. The call stands on the left of the && so every sub script is
					// still walked after an earlier failure.
					isValid = isValid(tempScript) && parentValid;
				}
				else
				{
					// An empty sub script fails, and its name is not checked.
					isValid = false;
					validationResult.add(tempScript.getId());
				}
			}
		}
		return isValid;
	}

}
