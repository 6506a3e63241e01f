package com.weltavex.core.base.service;

import com.weltavex.core.base.RSPContainerHelper;

/**
 * Service which exports an XML description of the policy configuration to the given file
 */
public class ExportPolicyConfigurationService extends AbstractService {

    private static final long serialVersionUID = 1L;

    @Override
    public ServiceResult doService(ServiceArgument arg) throws Exception {

        Argument argument;
        argument = (Argument) arg;

        RSPContainerHelper.getPolicyHandler(true).saveConfiguration(argument.filename);

        return new SimpleServiceResult();
    }

    @Override
    public Argument getArgumentInstance() {
        return new Argument();
    }

    /**
     * {@link ExportPolicyConfigurationService}'s Argument for service Argument's
     */
    public class Argument implements ServiceArgument {

        private static final long serialVersionUID = 1L;

        /**
         * the filename of the file to which the policy configuration should be exported
         * 
         */
        public String filename;
    }
}
