package com.weltavex.core.control.rmiexecution;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;

public class RMIExecutionNotifyService extends AbstractService{

    private static final long serialVersionUID = 1L;
    
    /**
     * The caller fills these public fields before passing the argument to doService.
     */
    public class Argument implements ServiceArgument {
        
        private static final long serialVersionUID = 1L;
        
        public String key1;
        public String key2;
        public Object payload;
    }

    @Override
    public ServiceResult doService(ServiceArgument arg) throws Exception {
        // Runs on the receiving host and hands the keys and payload to the local handler's notify.
        // SUCCESS is the only status that process treats as success.
        RMIExecutionHandler exh = RSPContainerHelper.getRMIExecutionHandler(true);
        Argument args = (Argument) arg;
        exh.notify(args.key1, args.key2, args.payload);
        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }
    
    @Override
    public Argument getArgumentInstance() {
        return new Argument();
    }
}
