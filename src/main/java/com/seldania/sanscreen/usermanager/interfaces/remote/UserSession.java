package com.seldania.sanscreen.usermanager.interfaces.remote;

import com.soltevo.oci.common.util.MySqlUser;
import com.seldania.sanscreen.usermanager.interfaces.data.User;
import com.seldania.sanscreen.usermanager.interfaces.data.UserException;
import com.seldania.sanscreen.usermanager.interfaces.data.UserRole;

import java.util.Collection;
import java.util.Date;
import java.util.Set;

import javax.ejb.Remote;
import javax.security.auth.login.LoginException;

/**
 * Remote interface, so arguments and results are passed by value across the call and must be
 * serializable.
 */
@Remote
public interface UserSession
{

    /**
     * Portable global JNDI name for the usermanager application's UserSessionEJB, qualified by
     * this interface's name; it must change if the interface is moved or renamed.
     */
    public static final String JNDI_NAME = "java:global/usermanager/UserSessionEJB!com.seldania.sanscreen.usermanager.interfaces.remote.UserSession";

    /**
     * Gets all the User objects of the existing users to which the
     * current user is visible for e.g., reporting. The current user is
     * excluded from the list.
     *
     * @return
     * @throws UserException
     */
    Collection<User> getAllReportingVisibleUsers() throws UserException;

    /**
     * Gets all the User objects of the existing users to which the
     * current user is visible. The current user is excluded from the list.
     * The user is considered visible if they have scopes, resources or
     * collections assigned to them for management.
     *
     * @return
     * @throws UserException
     */
    Collection<User> getAllUserManagementVisibleUsers() throws UserException;

    /**
     * Overload of the no-argument form that also takes a set of user IDs; how they shape the
     * result is decided by the implementation.
     */
    Collection<User> getAllUserManagementVisibleUsers(Set<Long> visibleUserIds) throws UserException;

    /**
     * Gets all the roles of the user.
     *
     * @param userId User ID
     * @return
     * @throws UserException
     */
    Collection<UserRole> getUserRole(long userId) throws UserException;

    /**
     * Gets all the roles of the user by user name.
     *
     * @param userName Name of the user
     * @return
     * @throws UserException
     */
    Collection<UserRole> getUserRoleByName(String userName) throws UserException;

    /**
     * Removes a user.
     *
     * @param userId User ID
     * @throws UserException
     */
    void removeUser(long userId) throws UserException;

    /**
     * Gets an existing user.
     *
     * @param userId User ID
     * @return
     * @throws UserException
     */
    User getUser(long userId) throws UserException;

    /**
     * Gets an existing user by user name. Throws exception if the user is not found
     * or if insufficient privilege.
     *
     * @param userName Name of the user
     * @return
     * @throws UserException
     */
    User getUserByName(String userName) throws UserException;

    User getTrustedLdapUserByName(String userName) throws UserException;

    /**
     * Finds a user given user name.  This method does not throw exception.
     *
     * @param userName Name of the user
     * @return
     * @throws UserException
     */
    User findUserByName(String userName) throws UserException;

    /**
     * Adds a new user.
     *
     * @param user a user
     * @param password for FILE based user only.
     * @param roleNames list of role names for this user.
     * @throws LoginException
     * @throws UserException
     */
    void addUser(User user, String password, Collection<String> roleNames)
            throws LoginException, UserException;

    /**
     * Updates an existing user with new properties
     *
     * @param user the user that includes the property changes
     * @param roleNames list of role names for this user
     * @throws LoginException
     * @throws UserException
     */
    void updateUserProperties(User user, Collection<String> roleNames)
            throws LoginException, UserException;

    /**
     * Updates an existing user with the old and new passwords.
     *
     * @param user the user to update
     * @param oldPassword old password
     * @param newPassword new password
     * @param checkOldPassword should check the old password
     * @throws LoginException
     * @throws UserException
     */
    void updatePassword(User user, String oldPassword, String newPassword,
            boolean checkOldPassword) throws LoginException, UserException;


    /**
     * Declares plain Exception, unlike the other password methods, which declare LoginException
     * and UserException.
     */
    void resetPassword(User user, String password) throws Exception;

    /**
     * Takes a boxed Long, unlike the long IDs used elsewhere, so null is accepted at the type
     * level.
     */
    void updateActive(Long id, boolean active) throws LoginException,
            UserException;

    /**
     * Gets a set of roles that have report engine privileges.
     *
     * @return Set of report engine role names
     */
    Set<String> getReportEngineRoleNames();

    boolean isDwhCapacityManagerLicenseValid() throws UserException;

    /**
     * Enables all disabled users with capacity manager authority
     * @throws LoginException
     * @throws UserException
     */
    void enableUsersWithCM() throws LoginException, UserException;

    /**
     * Disables all users with just Author Role
     * @throws LoginException
     * @throws UserException
     */
    void disableAuthorRoleUsers() throws LoginException, UserException;

    /** Sets the last login date for a user
     * @param user name of the user
     * @throws UserException
     */
    void setLastLoginDate(String user) throws UserException;

    /** Gets the last login date for a user
     * @param user name of the user
     * @throws UserException
     */
    Date getLastLoginDate(String user) throws UserException;

    /**
     * Declares no checked exception, unlike isDwhCapacityManagerLicenseValid.
     */
    boolean hasDwhLicenseData();

    /**
     * Overload for a MySqlUser that takes no old password, unlike the User form; only the new
     * password and the check flag are passed.
     */
    void updatePassword(MySqlUser myUser, String newPassword, boolean checkOldPassword) throws UserException;

    void securityUpdated();
}
