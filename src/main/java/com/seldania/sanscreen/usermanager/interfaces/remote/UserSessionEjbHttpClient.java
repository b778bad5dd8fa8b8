/*
 * Client-side proxy that calls the user manager's UserSession operations over HTTP. Each public
 * method builds a fresh RmiHttpClient with the server base URL and tenant id from RmiHttpFacade,
 * the prefix plus the operation name as path, and optional query params or a request body. It also
 * sets the expected response type and the stored JWT, then runs execute with the checked exception
 * classes the method declares. The only shared mutable state is the JWT, so call setUserJWT before
 * any call that must carry it. The nested wrappers bundle several arguments into the single
 * request object a call can send.
 */
package com.seldania.sanscreen.usermanager.interfaces.remote;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.common.util.MySqlUser;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.seldania.sanscreen.usermanager.interfaces.data.User;
import com.seldania.sanscreen.usermanager.interfaces.data.UserException;
import com.seldania.sanscreen.usermanager.interfaces.data.UserRole;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import javax.security.auth.login.LoginException;

/**
 * REST interface to UserSession EJB
 */
public class UserSessionEjbHttpClient extends RmiHttpFacade {
	/**
	 * Each operation appends "/" and its name, e.g. getUser posts to
	 * "/usermanager/rest/ejb/UserSession/getUser".
	 */
	private static final String EJB_URL_PREFIX = "/usermanager/rest/ejb/UserSession";

	/**
	 * Starts null and is read anew by every call through withUserJWT. Changing it with setUserJWT
	 * affects all later calls on this instance.
	 */
	private String jwtAuthData = null;

	/**
	 * Constructor (deprecated)
	 *
	 * @param serverRemoteUrl
	 */
	@Deprecated
	public UserSessionEjbHttpClient(String serverRemoteUrl) {
		// Delegates with a null tenant id, which every builder then receives through
		// getTenantId().
		this(serverRemoteUrl, null);
	}

	/**
	 * Constructor (preferred)
	 *
	 * @param serverRemoteUrl
	 */
	public UserSessionEjbHttpClient(String serverRemoteUrl, String tenantId) {
		super(serverRemoteUrl, tenantId);
	}

	/**
	 * Set user JWT
	 *
	 * @param jwtAuthData
	 */
	public UserSessionEjbHttpClient setUserJWT(String jwtAuthData) {
		// Returns this for chaining, e.g. new UserSessionEjbHttpClient(url,
		// tenant).setUserJWT(token).getUser(7). The token is stored, not sent, until a call runs.
		this.jwtAuthData = jwtAuthData;

		return this;
	}

	/**
	 * Get all reporting visible users
	 *
	 * @return
	 * @throws UserException
	 */
	public Collection<User> getAllReportingVisibleUsers() throws UserException {
		// A TypeReference keeps the generic element type through the response mapping; the cast is
		// unchecked and trusts that the TypeReference matches the declared return type. Passing
		// UserException.class lets execute surface that checked type, matching the throws clause.
		Collection<User> rc = (Collection<User>) RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getAllReportingVisibleUsers").responseType(new TypeReference<Collection<User>>() {
				}).withUserJWT(jwtAuthData).build().execute(UserException.class);
		return rc;
	}

	/**
	 * Get all user management visible users
	 *
	 * @return
	 * @throws UserException
	 */
	public Collection<User> getAllUserManagementVisibleUsers() throws UserException {
		Collection<User> rc = (Collection<User>) RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/getAllUserManagementVisibleUsers").responseType(new TypeReference<Collection<User>>()
					{
					})
			.withUserJWT(jwtAuthData).build().execute(UserException.class);
		return rc;
	}

	/**
	 * Get all user management visible users for given user IDs
	 *
	 * @param ids
	 * @return
	 * @throws UserException
	 */
	public Collection<User> getAllUserManagementVisibleUsers(Set<Long> ids) throws UserException {
		// Uses the same path as the no-argument overload. The only difference is the ids set sent
		// as the request body.
		Collection<User> rc = (Collection<User>) RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/getAllUserManagementVisibleUsers").requestObject(ids).responseType(new TypeReference<Collection<User>>()
					{
					})
			.withUserJWT(jwtAuthData).build().execute(UserException.class);
		return rc;
	}

	/**
	 * Get roles by user ID
	 *
	 * @param userId
	 * @return
	 * @throws UserException
	 */
	public Collection<UserRole> getUserRole(long userId) throws UserException {
		// The double-brace initializer fills an anonymous HashMap subclass. userId 42 is sent as
		// the string "42".
		HashMap<String, String> params = new HashMap<String, String>() {{
			put("userId", String.valueOf(userId));
		}};

		Collection<UserRole> rc = (Collection<UserRole>) RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/getUserRole").params(params).responseType(new TypeReference<Collection<UserRole>>()
					{
					})
			.withUserJWT(jwtAuthData).build().execute(UserException.class);
		return rc;
	}

	/**
	 * Get roles by user name
	 *
	 * @param userName
	 * @return
	 * @throws UserException
	 */
	public Collection<UserRole> getUserRoleByName(String userName) throws UserException {
		HashMap<String, String> params = new HashMap<String, String>() {{
			put("userName", userName);
		}};

		Collection<UserRole> rc = (Collection<UserRole>) RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/getUserRoleByName").params(params).responseType(new TypeReference<Collection<UserRole>>()
					{
					})
			.withUserJWT(jwtAuthData).build().execute(UserException.class);
		return rc;
	}

	/**
	 * Remove user with given user ID
	 *
	 * @param userId
	 * @throws UserException
	 */
	public void removeUser(long userId) throws UserException {
		HashMap<String, String> params = new HashMap<String, String>() {{
			put("userId", String.valueOf(userId));
		}};

		// No response type is set, so any reply body is ignored. Only an exception signals
		// failure.
		RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/removeUser").params(params)
			.withUserJWT(jwtAuthData).build().execute(UserException.class);
	}

	/**
	 * Get user with given user ID
	 *
	 * @param userId
	 * @return
	 * @throws UserException
	 */
	public User getUser(long userId) throws UserException {
		HashMap<String, String> params = new HashMap<String, String>() {{
			put("userId", String.valueOf(userId));
		}};

		// responseClass is used instead of responseType because a single non-generic User is
		// expected.
		User rc = RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getUser").params(params).responseClass(User.class)
				.withUserJWT(jwtAuthData).build().execute(UserException.class);
		return rc;
    }

	/**
	 * Get user by user name
	 *
	 * @param userName
	 * @return
	 * @throws UserException
	 */
	public User getUserByName(String userName) throws UserException {
		HashMap<String, String> params = new HashMap<String, String>() {{
			put("userName", userName);
		}};

		User rc = RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getUserByName").params(params).responseClass(User.class)
				.withUserJWT(jwtAuthData).build().execute(UserException.class);
		return rc;
	}

	/**
	 * Get trusted LDAP user by user name
	 *
	 * @param userName
	 * @return
	 * @throws UserException
	 */
	public User getTrustedLdapUserByName(String userName) throws UserException {
		HashMap<String, String> params = new HashMap<String, String>() {{
			put("userName", userName);
		}};

		User rc = RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getTrustedLdapUserByName").params(params).responseClass(User.class)
				.withUserJWT(jwtAuthData).build().execute(UserException.class);
		return rc;
	}

	/**
	 * Find user by user name
	 *
	 * @param userName
	 * @return
	 * @throws UserException
	 */
	public User findUserByName(String userName) throws UserException {
		HashMap<String, String> params = new HashMap<String, String>() {{
			put("userName", userName);
		}};

		User rc = RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/findUserByName").params(params).responseClass(User.class)
				.withUserJWT(jwtAuthData).build().execute(UserException.class);
		return rc;
	}

	/**
	 * Add user with given roles
	 *
	 * @param user
	 * @param password
	 * @param roleNames
	 * @throws UserException
	 */
	public void addUser(User user, String password, Collection<String> roleNames) throws LoginException, UserException {
		// A call carries one request object, so the user, password and role names travel together
		// in one wrapper.
		AddUserRequestWrapper reqObj = new AddUserRequestWrapper(user, password, roleNames);

		// Both LoginException and UserException are handed to execute, mirroring the two checked
		// types this method declares.
		RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/addUser").requestObject(reqObj)
				.withUserJWT(jwtAuthData).build().execute(LoginException.class, UserException.class);
	}

	/**
	 * Update user and roles
	 *
	 * @param newData
	 * @throws UserException
	 */
	public void updateUserProperties(User newData, Collection<String> roles) throws LoginException, UserException {
		UpdateUserPropertiesRequestWrapper reqObj = new UpdateUserPropertiesRequestWrapper(newData, roles);

		RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/updateUserProperties").requestObject(reqObj)
				.withUserJWT(jwtAuthData).build().execute(LoginException.class, UserException.class);
	}

	/**
	 * Update password for user
	 *
	 * @param data
	 * @param newPassword
	 * @throws UserException
	 */
	public void updatePassword(User data, String newPassword, String oldPassword, boolean isRoleAdmin) throws LoginException, UserException {
		// The old password and the isRoleAdmin flag are sent along with the new password. The
		// caller supplies the flag; this client does not derive it.
		UpdatePasswordRequestWrapper reqObj = new UpdatePasswordRequestWrapper(data, newPassword, oldPassword, isRoleAdmin);

		RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/updatePassword").requestObject(reqObj)
				.withUserJWT(jwtAuthData).build().execute(LoginException.class, UserException.class);
	}

	/**
	 * Reset password for user
	 *
	 * @param data
	 * @param newPassword
	 * @throws Exception
	 */
	public void resetPassword(User data, String newPassword) throws Exception {
		ResetPasswordRequestWrapper reqObj = new ResetPasswordRequestWrapper(data, newPassword);

		// Passing Exception.class matches the broad throws Exception clause. Callers therefore see
		// failures only as plain Exception, not as UserException.
		RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/resetPassword").requestObject(reqObj)
				.withUserJWT(jwtAuthData).build().execute(Exception.class);
	}

	/**
	 * Update active status for user
	 * @param userId
	 * @param active
	 * @throws UserException
	 */
	public void updateActive(Long userId, final boolean active) throws LoginException, UserException {
		// userId is a boxed Long, so String.valueOf picks the Object overload: a null id is sent
		// as the text "null". active true becomes "true".
		HashMap<String, String> params = new HashMap<String, String>() {{
			put("userId", String.valueOf(userId));
			put("active", String.valueOf(active));
		}};

		RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/updateActive").params(params)
			.withUserJWT(jwtAuthData).build().execute(LoginException.class, UserException.class);
	}

	/**
	 * Get report engine role names
	 *
	 * @return
	 * @throws UserException
	 */
	public Set<String> getReportEngineRoleNames() throws UserException {
		Set<String> rc = (Set<String>) RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/getReportEngineRoleNames").responseType(new TypeReference<Set<String>>(){})
			.withUserJWT(jwtAuthData).build().execute(UserException.class);
		return rc;
	}

	/**
	 * Check DWH capacity manager license
	 *
	 * @return
	 * @throws UserException
	 */
	public boolean isDwhCapacityManagerLicenseValid() throws UserException {
		// The Boolean reply is unboxed on return, so a null response would throw
		// NullPointerException here rather than yield false.
		Boolean rc = RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/isDwhCapacityManagerLicenseValid").responseClass(Boolean.class)
			.withUserJWT(jwtAuthData).build().execute(UserException.class);
		return rc;
	}

	/**
	 * Enable users with capacity manager
	 *
	 * @throws UserException
	 */
	public void enableUsersWithCM() throws LoginException, UserException {
		RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/enableUsersWithCM")
			.withUserJWT(jwtAuthData).build().execute(LoginException.class, UserException.class);
	}

	/**
	 * Disable users with author roles
	 *
	 * @throws UserException
	 */
	public void disableAuthorRoleUsers() throws LoginException, UserException {
		RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/disableAuthorRoleUsers")
			.withUserJWT(jwtAuthData).build().execute(LoginException.class, UserException.class);
	}

	/**
	 * Set last login date for user
	 *
	 * @param userName
	 * @throws UserException
	 */
	public void setLastLoginDate(String userName) throws UserException {
		HashMap<String, String> params = new HashMap<String, String>() {{
			put("userName", userName);
		}};

		RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/setLastLoginDate").params(params)
			.withUserJWT(jwtAuthData).build().execute(UserException.class);
	}

	/**
	 * Get last login date for user
	 *
	 * @param userName
	 * @throws UserException
	 */
	public Date getLastLoginDate(String userName) throws UserException {
		HashMap<String, String> params = new HashMap<String, String>() {{
			put("userName", userName);
		}};

		// The response is mapped directly into java.util.Date via responseClass.
		Date rc = RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getLastLoginDate").params(params).responseClass(Date.class)
			.withUserJWT(jwtAuthData).build().execute(UserException.class);
		return rc;
	}

	/**
	 * Check DWH license
	 *
	 * @return
	 * @throws UserException
	 */
	public boolean hasDwhLicenseData() throws UserException {
		Boolean rc = RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/hasDwhLicenseData").responseClass(Boolean.class)
			.withUserJWT(jwtAuthData).build().execute(UserException.class);
		// Same unboxing as isDwhCapacityManagerLicenseValid: a null reply throws instead of
		// returning false.
		return rc;
	}

	/**
	 * Update MySqlUser password
	 * @param mySqlUser
	 * @param password
	 * @param strongHash
	 * @throws UserException
	 */
	public void updatePassword(MySqlUser mySqlUser, String password, boolean strongHash) throws UserException {
		// Both updatePassword overloads share a Java name, so this one targets "/updatePassword2"
		// to reach a separate operation.
		UpdatePassword2RequestWrapper reqObj = new UpdatePassword2RequestWrapper(mySqlUser, password, strongHash);

		RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/updatePassword2").requestObject(reqObj)
				.withUserJWT(jwtAuthData)
				.build().execute(UserException.class);
	}

	/**
	 * Notify that user security data has been updated
	 * @throws UserException
	 */
	public void securityUpdated() throws UserException {
		// Sends neither params nor body, only the tenant, the path and the JWT.
		RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/securityUpdated")
			.withUserJWT(jwtAuthData).build().execute(UserException.class);
	}

	/**
	 * Json wrapper for addUser()
	 */
	public static class AddUserRequestWrapper {
		/**
		 * Fields are package-private. The getters and setters define the bean properties (user,
		 * password, roleNames), and the no-argument constructor allows an empty instance to be
		 * built and then filled through setters.
		 */
		User user;
		String password;
		Collection<String> roleNames;

		public AddUserRequestWrapper() {
		}

		public AddUserRequestWrapper(User user, String password, Collection<String> roleNames) {
			this.user = user;
			this.password = password;
			this.roleNames = roleNames;
		}

		public User getUser() {
			return user;
		}

		public void setUser(User user) {
			this.user = user;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public Collection<String> getRoleNames() {
			return roleNames;
		}

		public void setRoleNames(Collection<String> roleNames) {
			this.roleNames = roleNames;
		}
	}

	/**
	 * Json wrapper for resetPassword()
	 */
	public static class ResetPasswordRequestWrapper {
		/**
		 * The properties are data and newPassword, named after the getters rather than after the
		 * resetPassword parameters.
		 */
		User data;
		String newPassword;

		public ResetPasswordRequestWrapper() {
		}

		public ResetPasswordRequestWrapper(User data, String newPassword) {
			this.data = data;
			this.newPassword = newPassword;
		}

		public User getData() {
			return data;
		}

		public void setData(User data) {
			this.data = data;
		}

		public String getNewPassword() {
			return newPassword;
		}

		public void setNewPassword(String newPassword) {
			this.newPassword = newPassword;
		}
	}

    /**
     * Json wrapper for updatePassword(MySqlUser, String, boolean)
     */
    public static class UpdatePassword2RequestWrapper {
        /**
         * The boolean getter is isStrongHash(), so bean naming exposes the property as strongHash.
         */
        MySqlUser mySqlUser;
        String password;
        boolean strongHash;

        public MySqlUser getMySqlUser() {
            return mySqlUser;
        }

        public void setMySqlUser(MySqlUser mySqlUser) {
            this.mySqlUser = mySqlUser;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public boolean isStrongHash() {
            return strongHash;
        }

        public void setStrongHash(boolean strongHash) {
            this.strongHash = strongHash;
        }

        public UpdatePassword2RequestWrapper() {
        }

        public UpdatePassword2RequestWrapper(MySqlUser mySqlUser, String password, boolean strongHash) {
            this.mySqlUser = mySqlUser;
            this.password = password;
            this.strongHash = strongHash;
        }
    }

	/**
	 * Json wrapper for updatePassword()
	 */
	public static class UpdatePasswordRequestWrapper {
		User data;
		String newPassword;
        String oldPassword;
        /**
         * The getter isRoleAdmin() and setter setRoleAdmin() make bean naming expose this field as
         * the property roleAdmin, not isRoleAdmin.
         */
        boolean isRoleAdmin;

        public UpdatePasswordRequestWrapper() {
		}

		public UpdatePasswordRequestWrapper(User data, String newPassword, String oldPassword, boolean isRoleAdmin) {
			this.data = data;
			this.newPassword = newPassword;
            this.oldPassword = oldPassword;
            this.isRoleAdmin = isRoleAdmin;
        }

		public User getData() {
			return data;
		}

		public void setData(User data) {
			this.data = data;
		}

		public String getNewPassword() {
			return newPassword;
		}

		public void setNewPassword(String newPassword) {
			this.newPassword = newPassword;
        }

        public String getOldPassword() {
            return oldPassword;
        }

        public void setOldPassword(String oldPassword) {
            this.oldPassword = oldPassword;
        }

        public boolean isRoleAdmin() {
            return isRoleAdmin;
        }

        /**
         * The parameter has a different name, so the bare field name assigns without needing this.
         */
        public void setRoleAdmin(boolean roleAdmin) {
            isRoleAdmin = roleAdmin;
        }
    }

	/**
	 * Json wrapper for updateUserProperties()
	 */
	public static class UpdateUserPropertiesRequestWrapper {
		/**
		 * The properties newData and roles follow the updateUserProperties arguments in the same
		 * order as the two-argument constructor.
		 */
		User newData;
		Collection<String> roles;

		public User getNewData() {
			return newData;
		}

		public void setNewData(User newData) {
			this.newData = newData;
		}

		public Collection<String> getRoles() {
			return roles;
		}

		public void setRoles(Collection<String> roles) {
			this.roles = roles;
		}

		public UpdateUserPropertiesRequestWrapper() {
		}

		public UpdateUserPropertiesRequestWrapper(User newData, Collection<String> roles) {
			this.newData = newData;
			this.roles = roles;
		}
	}
}
