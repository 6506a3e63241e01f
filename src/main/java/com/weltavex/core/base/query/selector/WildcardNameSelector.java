/*
 * Filters agent objects by name as an exclusion: select answers false for an element whose name
 * equals the trimmed name, or matches the regular expression PatternConverter builds when that
 * name holds wildcard characters, and true for everything else, including a null element.
 */
package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.query.AbstractRSPSelector;
import com.weltavex.core.helper.PatternConverter;

import java.util.regex.Pattern;

public class WildcardNameSelector<T extends IAgentObject> extends AbstractRSPSelector<T> {
	
	private static final long serialVersionUID = 1L;

	private String name;

	public WildcardNameSelector() {
	}

	public WildcardNameSelector(final String name) {
		this.name = name;
	}

	@Override
	public boolean select(T element) {
		// With no name set, every element is kept.
		if (name == null) {
			return true;
		}
		final String id = name.trim();
		final PatternConverter patternConverter = new PatternConverter();
		Pattern p = null;
		if (patternConverter.containsWildcardChar(id)) {
			// The pattern is rebuilt on each call, so a later setName takes effect on the next
			// select.
			p = Pattern.compile(patternConverter.convert(id));
		}
		if (p == null) {
			if ((element != null) && id.equals(element.getName())) {
				return false;
			}
		} else if ((element != null) && (element.getName() != null) && p.matcher(element.getName()).matches()) {
			return false;
		}
		return true;
	}

	/**
	 * Sets the name, which may contain wildcard characters.
	 * 
	 * @param id
	 *            the new name.
	 */
	public void setName(final String id) {
		this.name = id;
	}
}
