package com.seldania.sanscreen.server.reportsubscribe.sessions;

import com.seldania.sanscreen.server.reportsubscribe.ReportSubscribeException;
import com.seldania.sanscreen.server.reportsubscribe.UserReportSubscribe;

import java.util.List;

import javax.ejb.Remote;

/**
 * This ejb is responsible for providing a service for a client to manage report subscriptions.
 */
@Remote
public interface ReportSubscribeSession {

    /**
     * Portable global JNDI name: application or module, then bean name, then the fully qualified
     * interface after "!". Renaming the bean or moving this interface changes the string that
     * clients must look up.
     */
    String JNDI_NAME = "java:global/compose/ReportSubscribeSessionEJB!com.seldania.sanscreen.server.reportsubscribe.sessions.ReportSubscribeSession";

    /**
     * save new subscription
     * @param subscription UserReportSubscribe object
     * @throws ReportSubscribeException exception
     */
    void subscribe(UserReportSubscribe subscription)  throws ReportSubscribeException;

    /**
     * remove subscription
     * @param reportSubscriptionId id of the subscription to remove
     * @throws ReportSubscribeException
     */
    void unsubscribe(Long reportSubscriptionId) throws ReportSubscribeException;

    /**
     * @return a list of all scheduled subscription based on given user id
     * @throws ReportSubscribeException
     */
    List<UserReportSubscribe> getByUser(Long userId) throws ReportSubscribeException;

    
    /**
     * @return a list of all scheduled subscription for all users
     * @throws ReportSubscribeException
     */
    List<UserReportSubscribe> getAll() throws ReportSubscribeException;

    /**
     * Send test email
     */
    void testEmail(String email) throws ReportSubscribeException;
}
