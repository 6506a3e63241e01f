/*
 * Produces one identifier per doQuery by placing the optional prefix and postfix around the id
 * from RSPContainerHelper.getUniqueId.
 */
package com.weltavex.core.base.query.special;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.query.AbstractRSPQuery;

import java.util.LinkedList;
import java.util.List;

public class UniqueIdQuery extends AbstractRSPQuery<String> {

	private static final long serialVersionUID = 1L;

	private List<String> result;

	String prefix;
	String postfix;

	@Override
	public List<String> doQuery() {
		// A fresh list each run holds exactly one entry; getResult is null before the first run.
		result = new LinkedList<String>();
		StringBuilder builder = new StringBuilder();
		// A null prefix or postfix is left out; with prefix "T-" and postfix "-a" the id is "T-",
		// the unique id, then "-a".
		if (prefix != null) {
			builder.append(prefix);
		}
		builder.append(RSPContainerHelper.getUniqueId());
		if (postfix != null) {
			builder.append(postfix);
		}
		result.add(builder.toString());
		return result;
	}

	@Override
	public List<String> getResult() {
		return result;
	}

	public void setPrefix(String idPrefix) {
		this.prefix = idPrefix;
	}

	public void setPostfix(String idPostfix) {
		this.postfix = idPostfix;
	}
}
