/*
 * Wraps a CIM-XML WBEM client for SMI-S queries. login parses the CIMOM URL and puts the user and
 * password into a Subject. It then initializes the client against the namespace and stores it
 * behind a dynamic proxy whose handler retries calls that fail with WBEMException, waiting between
 * attempts. The query methods send their requests through that proxy and copy each result iterator
 * into a list, while extractProfile filters CIM_RegisteredProfile instances by name on the client
 * side. cimClient, cimomUrl and namespaceUrl are set by login and read by the queries, so login
 * must succeed first; logout closes the client and clears the client and namespace.
 */
package com.seldania.sanscreen.acquisition.datasource.smis;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.metricshub.wbem.javax.cim.CIMArgument;
import org.metricshub.wbem.javax.cim.CIMInstance;
import org.metricshub.wbem.javax.cim.CIMObjectPath;
import org.metricshub.wbem.javax.cim.CIMProperty;
import javax.security.auth.Subject;
import org.metricshub.wbem.javax.wbem.CloseableIterator;
import org.metricshub.wbem.javax.wbem.WBEMException;
import org.metricshub.wbem.javax.wbem.client.PasswordCredential;
import org.metricshub.wbem.javax.wbem.client.UserPrincipal;
import org.metricshub.wbem.javax.wbem.client.WBEMClient;
import org.metricshub.wbem.javax.wbem.client.WBEMClientFactory;

import org.apache.log4j.Logger;
import org.metricshub.wbem.sblim.cimclient.internal.wbem.WBEMClientCIMXML;

/**
 * SMIS client connection.  Exposes the basic features required by SMIS acquisition.
 */

public class Connection extends BaseConnection {

    private static final Logger logger = Logger.getLogger(Connection.class);

    /**
     * Single-element locale array passed to client initialization; Locale.getDefault() is read
     * once, when the class loads, so later changes to the JVM default are not picked up.
     */
    private static final Locale[] DEFAULT_LOCALE = new Locale[]{Locale.getDefault()};

    /**
     * After login this holds the retrying proxy, not the raw client; null means not logged in,
     * which logout and isLoggedIn test.
     */
    private WBEMClient cimClient = null;

    /**
     * Despite its name, this holds the CIM namespace passed to login; extractProfile and
     * isLoggedIn put it into the object paths they build.
     */
    private String namespaceUrl = null;

    private String logPrefix;

    /**
     * Parsed at login and reused for the protocol, host and port of later object paths; logout
     * leaves it set.
     */
    private URL cimomUrl;

    /**
     * Default retry parameters.
     */
    private int maxRetries = 5;

    /**
     * Pause between attempts in the proxy. With the default 5 retries, a call that fails every
     * time makes 5 attempts and sleeps 4 × 10 s = 40 s before the last exception is thrown.
     */
    private int waitBetweenRetriesMillis = 10000;

    /**
     * Zero by default, which leaves the client's own timeout setting untouched; only login reads
     * it.
     */
    private int timeoutMillis;

    /**
     * Only the log prefix is set here, so login must run before any query method.
     */
    Connection(String logPrefix) throws IllegalArgumentException {
        this.logPrefix = logPrefix;
    }

    /**
     * Values of zero or below are ignored, so at least one attempt is always made. The value is
     * copied into the handler at login, so calling this afterwards does not change an existing
     * connection.
     */
    public void setMaxRetries(final int maxRetries) {
        if (maxRetries > 0) {
            this.maxRetries = maxRetries;
        }
    }

    /**
     * Only takes effect if called before login, which is where the value is read.
     */
    public void setClientTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public boolean login(String cimomUrl, String namespace, String user, String password) throws WBEMException {
        // The credentials travel in a Subject, the form the client's initialize call takes.
        UserPrincipal up = new UserPrincipal(user);
        PasswordCredential pc = new PasswordCredential(password);

        Subject subject = new Subject();
        subject.getPrincipals().add(up);
        subject.getPrivateCredentials().add(pc);

        try {
            // A malformed URL is rethrown below as a WBEMException carrying the parse message, so
            // callers only have to handle one exception type.
            this.cimomUrl = new URL(cimomUrl);

            WBEMClient wbemClient = WBEMClientFactory.getClient("CIM-XML");

            // The factory result is cast to the CIM-XML implementation, whose interfaces the proxy
            // below implements.
            WBEMClientCIMXML client = (WBEMClientCIMXML) wbemClient;
            // Configure internal socket timeout.
            if (timeoutMillis > 0) {
                client.setProperty("javax.wbem.client.timeout", String.valueOf(timeoutMillis)); // milliseconds
            }
            CIMObjectPath path =
                new CIMObjectPath(this.cimomUrl.getProtocol(), this.cimomUrl.getHost(), String.valueOf(this.cimomUrl.getPort()), namespace,
                    null, null);
            // Binds the client to the host, port and namespace of the path, using the Subject's
            // credentials.
            client.initialize(path, subject, DEFAULT_LOCALE);

            // Insert proxy
            RetryingProxyInvocationHandler proxy =
                new RetryingProxyInvocationHandler(client, maxRetries, waitBetweenRetriesMillis);
            // Every call on cimClient now passes through the retry handler, so the query methods
            // below get retries without loops of their own.
            cimClient = (WBEMClient) Proxy.newProxyInstance(getClass().getClassLoader(),
                WBEMClientCIMXML.class.getInterfaces(), proxy);
            if (logger.isDebugEnabled()) {
                logger.debug(this.logPrefix + ':' + Thread.currentThread().getName() + " - Connection created (" + cimClient.hashCode() + ')');
            }
            // The namespace is stored only after initialization succeeds, so a failed login leaves
            // the earlier value in place.
            this.namespaceUrl = namespace;
            return true;
        } catch (MalformedURLException mue) {
            logger.error(mue.getMessage(), mue);
            // Only the message of the parse error is carried; the cause is logged above but not
            // attached.
            throw new WBEMException(mue.getMessage());
        } catch (WBEMException wbeme) {
            logger.error(wbeme.getMessage(), wbeme);
            throw wbeme;
        }

    }

    @Override
    public void logout() {

        // When there is no client, for example on a second logout or before any login, nothing
        // happens.
        if (cimClient != null) {
            if (logger.isDebugEnabled()) {
                logger.debug(this.logPrefix + ':' + Thread.currentThread().getName() + " - Logging out connection " + cimClient.hashCode());
            }
            cimClient.close();
            // Clearing the field makes isLoggedIn return false and lets login be called again on
            // this object.
            cimClient = null;
            namespaceUrl = null;
        }

    }

    @Deprecated
    @Override
    public List<CIMInstance> references(CIMObjectPath objectName, String resultClass, String role,
                                        boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws WBEMException {

        // Assertions are usually disabled at run time; a call before login then fails with a
        // NullPointerException on the next use of cimClient.
        assert (cimClient != null);

        List<CIMInstance> results = new LinkedList<CIMInstance>();
        // includeQualifiers is not forwarded because referenceInstances takes no such parameter,
        // so this overload behaves the same as the one below.
        CloseableIterator<CIMInstance> refs =
            cimClient.referenceInstances(objectName, resultClass, role, includeClassOrigin, propertyList);

        // The whole result set is read into memory before the method returns.
        while (refs.hasNext()) {
            results.add(refs.next());
        }

        return results;
    }

    @Override
    public List<CIMInstance> references(CIMObjectPath objectName, String resultClass, String role,
                                        boolean includeClassOrigin, String[] propertyList) throws WBEMException {

        assert (cimClient != null);

        List<CIMInstance> results = new LinkedList<CIMInstance>();
        CloseableIterator<CIMInstance> refs =
            cimClient.referenceInstances(objectName, resultClass, role, includeClassOrigin, propertyList);

        while (refs.hasNext()) {
            results.add(refs.next());
        }

        return results;
    }

    @Deprecated
    @Override
    public List<CIMInstance> associators(CIMObjectPath objectName, String assocClass, String resultClass, String role,
                                         String resultRole, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
            throws WBEMException {

        assert (cimClient != null);

        List<CIMInstance> results = new LinkedList<CIMInstance>();
        try {
            // The proxy retries every WBEMException, including status 6, so a not-found answer
            // reaches the catch only after all attempts and their waits.
            CloseableIterator<CIMInstance> closeableIterator =
                cimClient.associatorInstances(objectName, assocClass, resultClass, role, resultRole, includeClassOrigin,
                    propertyList);
            while (closeableIterator.hasNext()) {
                results.add(closeableIterator.next());
            }
        } catch (WBEMException e) {

            // A CIM status of 6 (not found) yields the results gathered so far.
            if (e.getID() != 6) {
                throw e;
            }
        }
        return results;
    }

    @Override
    public List<CIMInstance> associators(CIMObjectPath objectName, String assocClass, String resultClass, String role,
                                         String resultRole, boolean includeClassOrigin, String[] propertyList) throws WBEMException {

        assert (cimClient != null);

        List<CIMInstance> results = new LinkedList<CIMInstance>();
        try {
            CloseableIterator<CIMInstance> closeableIterator =
                cimClient.associatorInstances(objectName, assocClass, resultClass, role, resultRole, includeClassOrigin,
                    propertyList);
            while (closeableIterator.hasNext()) {
                results.add(closeableIterator.next());
            }
        } catch (WBEMException e) {

            // As in the deprecated overload, status 6 returns what was gathered so far, possibly
            // an empty list; any other failure propagates once the proxy's retries are used up.
            if (e.getID() != 6) {
                throw e;
            }
        }

        return results;
    }

    @Deprecated
    @Override
    public List<CIMInstance> enumerateInstances(CIMObjectPath path, boolean deep, boolean localOnly,
                                                boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws WBEMException {

        // includeQualifiers is dropped here too, so this matches the overload below.
        assert (cimClient != null);

        List<CIMInstance> results = new LinkedList<CIMInstance>();
        CloseableIterator<CIMInstance> closeableIterator =
            cimClient.enumerateInstances(path, deep, localOnly, includeClassOrigin, propertyList);
        while (closeableIterator.hasNext()) {
            results.add(closeableIterator.next());
        }

        return results;
    }

    @Override
    public List<CIMInstance> enumerateInstances(CIMObjectPath path, boolean deep, boolean localOnly,
                                                boolean includeClassOrigin, String[] propertyList) throws WBEMException {

        assert (cimClient != null);

        List<CIMInstance> results = new LinkedList<CIMInstance>();
        CloseableIterator<CIMInstance> closeableIterator =
            cimClient.enumerateInstances(path, deep, localOnly, includeClassOrigin, propertyList);
        while (closeableIterator.hasNext()) {
            results.add(closeableIterator.next());
        }

        return results;
    }

    /**
     * Returns each CIM_RegisteredProfile instance in the login namespace whose RegisteredName
     * equals the argument, either bare or wrapped in double quotes. A null argument returns every
     * instance that has the property.
     */
    @Override
    public List<CIMInstance> extractProfile(String profileRegisteredName) throws WBEMException {

        assert (cimClient != null);

        if (profileRegisteredName != null) {
            if (logger.isDebugEnabled()) {
                logger.debug(this.logPrefix + ':' + Thread.currentThread().getName() + " - Extracting profile with registered name \'" + profileRegisteredName + '\'');
            }
        }
        // Built from the URL and namespace stored by login, so login must have succeeded first.
        CIMObjectPath cop =
            new CIMObjectPath(this.cimomUrl.getProtocol(), this.cimomUrl.getHost(), String.valueOf(this.cimomUrl.getPort()), namespaceUrl,
                "CIM_RegisteredProfile", null);

        List<CIMInstance> profiles = new LinkedList<CIMInstance>();
        // A shallow enumeration with no property filter; the name match is done on the client side
        // below.
        CloseableIterator<CIMInstance> instances = cimClient.enumerateInstances(cop, false, false, false, null);
        while (instances.hasNext()) {
            CIMInstance cimInstance = instances.next();
            CIMProperty<?> registeredNameProp = cimInstance.getProperty("RegisteredName");
            // Instances without the property are logged and skipped, even when no name filter is
            // given.
            if (registeredNameProp != null) {
                String registeredName;

                registeredName = (String) cimInstance.getPropertyValue("RegisteredName");
                if (profileRegisteredName != null) {

                    // The registered name may come back wrapped in quotes.
                    if (!registeredName.equals(profileRegisteredName)) {
                        // For the argument Array, both Array and "Array" with quotes match; any
                        // other stored value skips the instance.
                        if (!registeredName.equals("\"" + profileRegisteredName + "\"")) {
                            continue;
                        }
                    }
                }
                if (logger.isDebugEnabled()) {
                    logger.debug(this.logPrefix + ':' + Thread.currentThread().getName() +
                        " - \tFound profile instance ID '" + cimInstance.getProperty("InstanceID").getValue() + '\'' +
                        " RegisteredVersion:[" + cimInstance.getProperty("RegisteredVersion").getValue() + "]");
                }
                profiles.add(cimInstance);

            } else {
                logger.warn(this.logPrefix + ':' + Thread.currentThread().getName() +
                    " - Found a profile with no \'RegisteredName\' property: " + cimInstance.toString());
            }
        }

        return profiles;
    }

    /**
     * Tests the connection with a real request that lists the names of CIM_RegisteredProfile
     * instances in the namespace. Because the request goes through the proxy, a dead connection is
     * reported only after every retry and wait. A WBEMException returns false but leaves cimClient
     * set.
     */
    public boolean isLoggedIn() {
        if (cimClient == null) {
            return false;
        }
        try {
            if (logger.isDebugEnabled()) {
                logger.debug(this.logPrefix + ':' + Thread.currentThread().getName() + " - Checking connection to " + namespaceUrl + "...");
            }
            CIMObjectPath cimObjectPath =
                new CIMObjectPath(this.cimomUrl.getProtocol(), this.cimomUrl.getHost(), String.valueOf(this.cimomUrl.getPort()),
                    namespaceUrl, "CIM_RegisteredProfile", null);
            cimClient.enumerateInstanceNames(cimObjectPath);
        } catch (WBEMException e) {
            logger.error("Failed to connect or login", e);
            return false;
        }
        return true;
    }

    @Deprecated
    @Override
    public List<CIMInstance> executeQuery(CIMObjectPath path, String className, String query) throws WBEMException {
        // Unlike most query methods, this one has no assertion guarding cimClient; the className
        // argument is not forwarded to execQuery.
        CloseableIterator<CIMInstance> res = cimClient.execQuery(path, query, null);

        List<CIMInstance> result = new ArrayList<CIMInstance>();

        while (res.hasNext()) {
            result.add(res.next());
        }

        return result;

    }

    @Override
    public List<CIMInstance> executeQuery(CIMObjectPath path, String query) throws WBEMException {
        // The query language argument is passed as null. Results go into an ArrayList, unlike the
        // LinkedList used by the other query methods.
        CloseableIterator<CIMInstance> res = cimClient.execQuery(path, query, null);

        List<CIMInstance> result = new ArrayList<CIMInstance>();

        while (res.hasNext()) {
            result.add(res.next());
        }

        return result;

    }

    @Override
    public Object invokeMethod(CIMObjectPath path, String methodName, CIMArgument[] inArgs, CIMArgument[] outArgs)
            throws WBEMException {
        assert (cimClient != null);

        // Returns the CIM method's return value; output parameters are filled into outArgs by the
        // client call.
        return cimClient.invokeMethod(path, methodName, inArgs, outArgs);
    }

    /**
     * InvocationHandler class for Proxy WBEMClient used to catch and handle WBEMException(s) (retry invocation for
     * a number of times and then throw exception). The maximum number of retries is configurable with
     * <code>maxRetries</code>; the wait between retries is <code>waitBetweenRetriesMillis</code>.
     *
     */

    private class RetryingProxyInvocationHandler implements InvocationHandler {

        /**
         * The raw client, not the proxy, so calls made from here are not retried a second time.
         */
        private WBEMClient cimClient;

        private final int proxyMaxRetries;

        private final int waitBetweenRetriesMillis;

        /**
         * Shared counter that is reset at the start of every call. Because invoke is synchronized,
         * concurrent callers on one connection run one at a time, retry sleeps included.
         */
        private int proxyRetriesLeft;

        public RetryingProxyInvocationHandler(WBEMClient cimClient, int maxRetries,
                                              int waitBetweenRetriesMillis) {
            this.cimClient = cimClient;
            this.proxyMaxRetries = maxRetries;
            this.waitBetweenRetriesMillis = waitBetweenRetriesMillis;
            this.proxyRetriesLeft = maxRetries;
        }

        @Override
        public synchronized Object invoke(Object proxy, Method m, Object[] args) throws Throwable {

            Object result = null;

            proxyRetriesLeft = proxyMaxRetries;

            retry : while (true) {
                try {
                    // Reflection failures other than InvocationTargetException are not caught here
                    // and propagate unchanged.
                    result = m.invoke(cimClient, args);
                    break;
                } catch (InvocationTargetException e) {

                    // Only failures of the underlying client call are handled here; WBEMExceptions are retried
                    // until the retries are used up.
                    Throwable targetException = e.getTargetException();
                    if (logger.isDebugEnabled()) {
                        logger.debug(
                            "CIMClient invocation got error: " + targetException.getClass().getName() + " : " + targetException.getMessage());
                    }
                    if (targetException instanceof WBEMException) {
                        // With maxRetries 1 the counter drops to 0 at once, so there is exactly
                        // one attempt and no sleep.
                        proxyRetriesLeft--;
                        if (proxyRetriesLeft > 0) {
                            try {
                                // An interrupt ends the wait early, and the retry goes ahead
                                // anyway.
                                Thread.sleep(waitBetweenRetriesMillis);
                            } catch (InterruptedException e1) {
                            }
                            if (logger.isDebugEnabled()) {
                                logger.debug("CIMClient invocation is retrying:  " + proxyRetriesLeft);
                            }
                            continue retry;
                        }

                    }
                    // Reached once retries are used up or when the failure is not a WBEMException;
                    // non-WBEM failures are never retried.
                    if (targetException instanceof WBEMException) {
                        throw targetException;
                    } else {
                        // wrap any other failure in a WBEMException.
                        throw new WBEMException(e.getMessage());
                    }
                }
            }

            return result;
        }

    }

    @Deprecated
    @Override
    public void deleteInstance(CIMObjectPath path) throws WBEMException {
        // Deletion also goes through the proxy, so a delete that fails with WBEMException is
        // attempted again.
        assert (cimClient != null);

        cimClient.deleteInstance(path);
    }

}
