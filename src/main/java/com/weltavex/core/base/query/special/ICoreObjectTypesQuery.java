/*
 * Lists the distinct type strings of the core objects a navigator returns, sorted by the
 * comparator when one is set and otherwise in the order first seen; selectors are ignored.
 */
package com.weltavex.core.base.query.special;

import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.base.query.AbstractRSPQuery;
import com.weltavex.core.base.query.RSPNavigator;
import com.weltavex.core.base.query.RSPSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ICoreObjectTypesQuery extends AbstractRSPQuery<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept across calls, so running doQuery again only adds new types and getResult shows the
	 * accumulated list.
	 */
	private List<String> result = new ArrayList<String>();

	private RSPNavigator<ICoreObject> navigator;

	private Comparator<String> comparator;



	@Override
	public List<String> doQuery() {
		// navigator is null until setNavigator is called, which must happen first.
		List<ICoreObject> list = navigator.perform();

		for (ICoreObject t : list) {
			String typeId = t.getType();
			// contains makes each check a linear scan of the types found so far.
			if (!result.contains(typeId)) {
				result.add(typeId);
			}
		}
		/*
		 * Sort result list
		 */
		if (comparator != null) {
			Collections.sort(result, comparator);
		}

		return result;
	}

	@Override
	public List<String> getResult() {
		return result;
	}

	@Override
	public void setComparator(Comparator<String> comparator) {
		this.comparator = comparator;
	}

	@Override
	public void setNavigator(RSPNavigator navigator) {
		this.navigator = navigator;
	}




	@Override
	public void addANDSelector(RSPSelector<String> selector) {
		
	}




	@Override
	public void addORSelector(RSPSelector<String> selector) {
		
	}
}
