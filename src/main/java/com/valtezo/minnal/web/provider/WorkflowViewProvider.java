/*
 * View provider for workflows whose reset takes its wrapper factory from RSPRemoteHelper after the
 * base reset.
 */
package com.valtezo.minnal.web.provider;

import com.weltavex.core.helper.RSPRemoteHelper;

public class WorkflowViewProvider extends AbstractWorkflowViewProvider {

	private static final long serialVersionUID = 1L;

	@Override
	public synchronized void reset() {
		super.reset();
		wrapperFactory = RSPRemoteHelper.getWrapperFactory();
	}
}
