package com.soltevo.oci.server.login.remote;

import com.seldania.sanscreen.server.dataobject.LoginException;
import com.seldania.sanscreen.server.interfaces.annotations.InvalidatedBy;
import com.seldania.sanscreen.server.interfaces.data.update.UpdateType;

import java.net.InetAddress;
import java.security.Principal;
import java.util.Set;

import javax.ejb.Remote;

@Remote
public interface LoginRemote {

    /**
     * Portable global JNDI name; it must match the deployed LoginBean and this interface's fully
     * qualified name for lookups to resolve.
     */
    static final String JNDI_NAME = "java:global/compose/LoginBean!com.soltevo.oci.server.login.remote.LoginRemote";

    Principal getCallerPrincipal();

    /**
     * Retrieves the current userName.
     *
     * @return the login name
     */
    String getCallerPrincipalName();

    /**
     * Records a client login attempt.
     *
     * @param userName
     * @param hostAddress
     * @param request
     * @param response
     * @return true if the user is able to successfully login.
     */
    boolean auditClientLogin(final String userName, final InetAddress hostAddress, final String request,
                             final boolean response);

    /**
     * Returns nothing, so a failed role check can only surface to the caller as an exception.
     */
    void checkUserRoleAdmin();

    /**
     * Also returns nothing, so a failed check can only surface as an exception.
     */
    void checkUserRoleNotGuest();

    /**
     * Registers the specified devices for the current user.
     *
     * @param registeredDeviceIds devices the user is registered for
     * @throws com.seldania.sanscreen.server.dataobject.LoginException
     *
     */
    void registerUser(Set<Long> registeredDeviceIds) throws LoginException;

    /**
     * Counterpart of registerUser for the same set of device ids.
     */
    void unRegisterUser(Set<Long> registeredDeviceIds) throws LoginException;

    /**
     * Returns the list of devices currently registered for the user.
     *
     * @return the device ids the user has access to
     * @throws com.seldania.sanscreen.server.dataobject.LoginException
     *
     */
    @InvalidatedBy(UpdateType.REGISTERED)
    public Set<Long> getRegisteredDeviceIdsForUser() throws LoginException;

    /**
     * Returns the list of devices currently registered for the user.
     *
     * @param id the userId of the user
     * @return the device ids the user has access to
     * @throws LoginException
     */
    @InvalidatedBy(UpdateType.REGISTERED)
    public Set<Long> getRegisteredDeviceIdsForUser(Long id) throws LoginException;
}
