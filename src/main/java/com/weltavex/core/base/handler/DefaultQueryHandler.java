/*
 * Runs queries and single-object lookups for a caller identified by a privilege certificate.
 * doQuery checks the certificate against the query through the privilege handler, binds it to the
 * current thread via CertificateThreadLocal and runs the query. Any exception is wrapped in an
 * RSPException that carries the query's simple name and a message. The lookup methods validate the
 * certificate, bind it for one container call and release it afterwards. release() and the
 * isMultiSessionEnable property decide whether the thread keeps its certificate between calls,
 * which the single-argument doQuery depends on.
 */
package com.weltavex.core.base.handler;

import ch.eitchnet.privilege.handler.PrivilegeHandler;
import ch.eitchnet.privilege.model.Certificate;
import ch.eitchnet.privilege.model.RoleRep;
import ch.eitchnet.privilege.model.UserRep;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPComponentLifecycle;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.persistence.InfrastructureException;
import com.weltavex.core.base.query.RSPQuery;
import com.weltavex.core.base.service.CertificateThreadLocal;
import com.weltavex.core.base.transaction.TransactionThreadLocal;
import com.weltavex.core.helper.Locator;

import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Default implementation the query handler interface
 * 
 */
public class DefaultQueryHandler implements QueryHandler, RSPComponentLifecycle {

    private static final long serialVersionUID = 1L;

    protected static final Logger logger = Logger.getLogger(DefaultQueryHandler.class);

    /**
     * @see QueryHandler#doQuery(RSPQuery)
     */
    @Override
    public <T> List<T> doQuery(RSPQuery<T> query) {
        // Uses whatever certificate an earlier call left on this thread; after a release() with
        // multi-session disabled it is null, and the check in the two-argument form rejects the
        // call.
        return doQuery(query, CertificateThreadLocal.get());
    }

    /**
     * @see com.weltavex.core.base.handler.QueryHandler#doQuery(com.weltavex.core.base.query.RSPQuery,
     *      ch.eitchnet.privilege.model.Certificate)
     */
    @Override
    public <T> List<T> doQuery(RSPQuery<T> query, Certificate certificate) {

        // Starts with the JVM default so errors raised before the certificate is read, such as the
        // missing-certificate error, are localized in that locale.
        Locale locale = Locale.getDefault();

        try {
            long start = System.currentTimeMillis();

            // A missing certificate is reported under its own message key, and the query is never
            // run.
            if (certificate == null)
                throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
                        "rsp.remoteAccess.missingCertificate");

            // check access
            ((PrivilegeHandler) RSPContainerHelper.getPrivilegeHandler(true)).actionAllowed(certificate, query);
            // Bound only after the access check passes, so code run by the query can find the
            // caller through CertificateThreadLocal.
            CertificateThreadLocal.set(certificate);
            // From here on, DataModelException and RSPException failures are localized for the
            // caller.
            locale = certificate.getLocale();

            logger.info("do query: ".concat(query.getClass().getSimpleName()).concat(" with ").concat(
                    certificate.toString()));

            List<T> result = query.doQuery();

            // Duration is wall-clock milliseconds from entry, so it includes the access check as
            // well as the query itself.
            logger.info("finished query: ".concat(query.getClass().getSimpleName()).concat(" with duration ")
                    .concat(String.valueOf(System.currentTimeMillis() - start)));

            return result;

        } catch (DataModelException e) {
            // Each catch logs the original and throws a new RSPException with the cause attached;
            // the template's $queryName and $message come from the two added properties.
            logger.error(e, e);
            e.setLocale(locale);
            throw new RSPException(
                    "Exceptional situation in query $queryName\nCaused by:\n$message \nSee log file for further information.",
                    "queryResult.message", e).addProperty("queryName", query.getClass().getSimpleName())
                    .addProperty("message", e.getLocalizedMessage());

        } catch (RSPException e) {
            logger.error(e, e);
            e.setLocale(locale);

            // Unlike the other branches, the message here comes from getLocalizedMessageStack()
            // rather than getLocalizedMessage().
            String msg = e.getLocalizedMessageStack();

            throw new RSPException(
                    "Exceptional situation in query $queryName\nCaused by:\n$message \nSee log file for further information.",
                    "queryResult.message", e).addProperty("queryName", query.getClass().getSimpleName())
                    .addProperty("message", msg);

        } catch (InfrastructureException e) {
            // No locale is set for InfrastructureException and other exceptions, so their
            // getLocalizedMessage() text is used as is.
            logger.error(e, e);
            throw new RSPException(
                    "Exceptional situation in query $queryName\nCaused by:\n$message \nSee log file for further information.",
                    "queryResult.message", e).addProperty("queryName", query.getClass().getSimpleName())
                    .addProperty("message", e.getLocalizedMessage());

        } catch (Exception e) {
            logger.error(e, e);
            throw new RSPException(
                    "Exceptional situation in query $queryName\nCaused by:\n$message \nSee log file for further information.",
                    "queryResult.message", e).addProperty("queryName", query.getClass().getSimpleName())
                    .addProperty("message", e.getLocalizedMessage());

        } finally {
            // Runs on success and on every failure: the thread's certificate is cleared unless
            // multi-session is enabled, and the thread's transaction is released even if the query
            // never started.
            release();
            TransactionThreadLocal.releaseTransaction();
        }
    }

    @Override
    public boolean initializeRSP() {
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

    @Override
    public Order getOrderById(String id, Certificate certificate) {
        // As in doQuery, the certificate must be valid, and it is bound only for the lookup. The
        // same holds for the getters below.
        bind(certificate);
        // The certificate is released once the entry has been fetched, so whatever the caller
        // later does with the returned object happens without it bound.
        try {
            ElementMap<Order> map = RSPContainerHelper.getOrderMap(true);
            return map.getEntryBy(id);
        } finally {
            release();
        }
    }

    @Override
    public Resource getResourceById(String id, Certificate certificate) {
        bind(certificate);
        try {
            ElementMap<Resource> map = RSPContainerHelper.getResourceMap(true);
            return map.getEntryBy(id);
        } finally {
            release();
        }
    }

    @Override
    public Script getScriptById(String id, Certificate certificate) {
        bind(certificate);
        try {
            ElementMap<Script> map = RSPContainerHelper.getScriptMap(true);
            return map.getEntryBy(id);
        } finally {
            release();
        }
    }

    @Override
    public Workflow getWorkflowById(String id, Certificate certificate) {
        bind(certificate);
        try {
            ElementMap<Workflow> map = RSPContainerHelper.getWorkflowMap(true);
            return map.getEntryBy(id);
        } finally {
            release();
        }
    }

    @Override
    public WorkCalendar getWorkCalendarById(String id, Certificate certificate) {
        bind(certificate);
        try {
            ElementMap<WorkCalendar> map = RSPContainerHelper.getWorkCalendarMap(true);
            return map.getEntryBy(id);
        } finally {
            release();
        }
    }

    @Override
    public IAgentObject getAgentObject(Locator locator, Certificate certificate) {
        bind(certificate);
        try {
            // Resolves any agent object by locator instead of through one type's map; the bind and
            // release around it match the other lookups.
            return FeatherliteAgent.getAgentObject(locator);
        } finally {
            release();
        }
    }

    @Override
    public UserRep getUserRep(String id, Certificate certificate) {
        // User and role data come from the privilege handler itself, still behind the same
        // certificate validation.
        bind(certificate);
        try {
            return RSPContainerHelper.getPrivilegeHandler(true).getUser(id);
        } finally {
            release();
        }
    }

    @Override
    public RoleRep getRoleRep(String id, Certificate certificate) {
        bind(certificate);
        try {
            return RSPContainerHelper.getPrivilegeHandler(true).getRole(id);
        } finally {
            release();
        }
    }

    @Override
    public ElementMap<Order> getOrderMap(Certificate certificate) {
        bind(certificate);
        try {
            // The whole map is returned, with no copy made here, and the certificate is released
            // before the caller iterates it.
            return RSPContainerHelper.getOrderMap(true);
        } finally {
            release();
        }
    }

    @Override
    public ElementMap<Resource> getResourceMap(Certificate certificate) {
        bind(certificate);
        try {
            return RSPContainerHelper.getResourceMap(true);
        } finally {
            release();
        }
    }

    @Override
    public ElementMap<Workflow> getWorkflowMap(Certificate certificate) {
        bind(certificate);
        try {
            return RSPContainerHelper.getWorkflowMap(true);
        } finally {
            release();
        }
    }

    @Override
    public ElementMap<WorkCalendar> getWorkCalendarMap(Certificate certificate) {
        bind(certificate);
        try {
            return RSPContainerHelper.getWorkCalendarMap(true);
        } finally {
            release();
        }
    }

    @Override
    public ElementMap<Script> getScriptMap(Certificate certificate) {
        bind(certificate);
        try {
            return RSPContainerHelper.getScriptMap(true);
        } finally {
            release();
        }
    }

    /**
     * Checks that the certificate belongs to a live session and binds it to the thread.
     */
    private void bind(Certificate certificate) {
        // Only the certificate's validity is checked here; unlike doQuery, there is no
        // actionAllowed check against a specific object.
        RSPContainerHelper.getPrivilegeHandler(true).isCertificateValid(certificate);
        CertificateThreadLocal.set(certificate);
    }

    /**
     * Clears the thread's certificate unless isMultiSessionEnable is set.
     */
    private void release() {
        // With isMultiSessionEnable true the certificate stays bound after the call, so later
        // calls on this thread can use the single-argument doQuery without passing it.
        if (!RSPConfig.getPropertyBool(getClass().getName(), "isMultiSessionEnable", null))
            CertificateThreadLocal.set(null);
    }
}
