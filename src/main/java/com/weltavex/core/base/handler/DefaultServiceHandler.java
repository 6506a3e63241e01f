/*
 * Runs services for a caller identified by a privilege certificate and turns every exception into
 * a ServiceResult with ERROR status instead of letting it escape. A call checks the certificate
 * against the service, binds it to the thread and runs the service. Then, in all cases, it closes
 * the persistence transaction when the container has its own persistence, clears the certificate
 * unless isMultiSessionEnable is set, and releases the thread's transaction. After that, a client
 * update handler, if one is registered, is told to update.
 */
package com.weltavex.core.base.handler;

import ch.eitchnet.privilege.handler.PrivilegeHandler;
import ch.eitchnet.privilege.i18n.AccessDeniedException;
import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.RSPComponentLifecycle;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.MessageFormat;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.persistence.InfrastructureException;
import com.weltavex.core.base.service.CertificateThreadLocal;
import com.weltavex.core.base.service.Service;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.TransactionThreadLocal;
import com.weltavex.core.base.updater.ClientUpdateHandler;
import com.weltavex.core.i18n.RSPMessages;

import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Default implementation of the service handler interface
 * 
 */
public class DefaultServiceHandler implements ServiceHandler, RSPComponentLifecycle {

    private static final long serialVersionUID = 1L;

    protected static final Logger logger = Logger.getLogger(DefaultServiceHandler.class);

    /**
     * @see com.weltavex.core.base.handler.ServiceHandler#doService(com.weltavex.core.base.service.Service,
     *      com.weltavex.core.base.service.ServiceArgument)
     */
    @Override
    public ServiceResult doService(Service service, ServiceArgument arg) {
        // Relies on a certificate left on the thread by an earlier call; if none is bound, the
        // caller gets an ERROR result rather than an exception.
        return doService(service, arg, CertificateThreadLocal.get());
    }

    /**
     * @see com.weltavex.core.base.handler.ServiceHandler#doService(com.weltavex.core.base.service.Service,
     *      com.weltavex.core.base.service.ServiceArgument, ch.eitchnet.privilege.model.Certificate)
     */
    @Override
    public ServiceResult doService(Service service, ServiceArgument argument, Certificate certificate) {

        // Every branch below assigns it, so failures come back as ERROR results instead of
        // exceptions.
        ServiceResult result;
        // Replaced by the certificate's locale once access is granted; failures before that are
        // localized in the JVM default.
        Locale locale = Locale.getDefault();

        try {
            long start = System.currentTimeMillis();

            if (certificate == null)
                throw new RSPException("Unauthorized remote access. No certificate was provided for the request. ",
                        "rsp.remoteAccess.missingCertificate");

            // check access
            ((PrivilegeHandler) RSPContainerHelper.getPrivilegeHandler(true)).actionAllowed(certificate, service);
            CertificateThreadLocal.set(certificate);
            locale = certificate.getLocale();


            logger.info("do service: ".concat(service.getClass().getSimpleName()).concat(" with ").concat(
                    certificate.toString()));

            result = service.doService(argument);

            // A non-success result from the service is logged but returned unchanged.
            if (result.getStatus() != ServiceResult.SUCCESS)
                logger.error("service execution of " + service.getClass().getSimpleName() + " failed: "
                        + result.getText());
            logger.info("service execution of ".concat(service.getClass().getSimpleName()).concat(" took ")
                    .concat(String.valueOf(System.currentTimeMillis() - start)));

        } catch (DataModelException e) {
            logger.error(e, e);
            e.setLocale(locale);
            String msg = e.getLocalizedMessage();

            // The text for serviceResult.message is looked up in the caller's locale, then the
            // service name and the exception's message are filled into it.
            msg = RSPMessages.getString("serviceResult.message", msg, locale);

            MessageFormat messageFormat = new MessageFormat();
            messageFormat.addProperty("serviceName", service.getClass().getSimpleName());
            messageFormat.addProperty("message", e.getLocalizedMessage());
            msg = messageFormat.format(msg);

            result = new SimpleServiceResult(ServiceResult.ERROR, msg);

        } catch (RSPException e) {
            logger.error(e, e);
            e.setLocale(locale);
            // For RSPException the localized message stack, not a single message, becomes the
            // message property.
            String msgStack = e.getLocalizedMessageStack();

            String msg = RSPMessages.getString("serviceResult.message", msgStack, locale);

            MessageFormat messageFormat = new MessageFormat("serviceName", service.getClass().getSimpleName());
            messageFormat.addProperty("message", msgStack);
            msg = messageFormat.format(msg);

            result = new SimpleServiceResult(ServiceResult.ERROR, msg);

        } catch (InfrastructureException e) {
            logger.error(e, e);
            // Infrastructure failures pass their raw message on without localization.
            String msg = e.getMessage();

            result = new SimpleServiceResult(ServiceResult.ERROR, msg);
        } catch (AccessDeniedException e) {
            logger.error(e, e);

            // Access denials get a fixed text, whatever the caller's locale.
            result = new SimpleServiceResult(ServiceResult.ERROR, "Sie haben keine Berechtigung dieses Aktion auszuf\u00fchren. Bitte melden Sie sich an !");
        } catch (Exception e) {
            logger.error(e, e);

            String msg = e.getMessage();
            // A null message falls back to the exception's simple class name, so the result text
            // in this branch is never null.
            if (msg == null)
                msg = e.getClass().getSimpleName();

            result = new SimpleServiceResult(ServiceResult.ERROR, msg);

        } finally {
            
            // The persistence transaction is closed before the certificate is cleared and the
            // thread transaction released; this runs whether the service succeeded or failed.
            if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
                RSPContainerHelper.getPersistenceHandler(true).closeRSPTransaction();
            }
            
            // unless multi session is enabled, the certificate of the context
            // is removed after each service
            boolean keepSession = RSPConfig.getPropertyBool(getClass().getName(), "isMultiSessionEnable", null);
            if (!keepSession)
                CertificateThreadLocal.set(null);
            
            TransactionThreadLocal.releaseTransaction();
        }

      
        // This runs after the finally block and outside the try, so it happens for successful and
        // failed services alike, and an exception thrown by update() is not converted into an
        // ERROR result.
        ClientUpdateHandler clientUpdateHandler = RSPContainerHelper.getClientUpdateHandler(false);
        if (clientUpdateHandler != null) {
            clientUpdateHandler.update();
        }

        return result;
    }

    @Override
    public boolean initializeRSP() {
        // The lifecycle steps do nothing and report success.
        return true;
    }

    @Override
    public boolean runRSP() {
        return true;
    }

    @Override
    public boolean shutdownRSP() {
        return true;
    }

    @Override
    public boolean stopRSP() {
        return true;
    }
}
