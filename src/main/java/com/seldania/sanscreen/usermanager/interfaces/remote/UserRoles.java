/*
 * Role and group names used across the user manager, plus static checks that classify a single
 * role name or a user's full set of role names. The role-name checks compare case-insensitively
 * and return false for null. The set checks need a non-null set and rely on that set's own
 * contains().
 */
package com.seldania.sanscreen.usermanager.interfaces.remote;

import java.util.Set;

/**
 * User roles. Never rename the role names.
 */
public class UserRoles {
	// groups
	public static final String LDAP_ROLE = "ldap";
	public static String SELDANIA_ADMIN_ROLE = "onaroadmin";
	public static final String SANSCREEN_ADMINS_ROLE = "sanscreenadmins";

    // roles
	public static final String ADMIN_ROLE = "admin";
	public static final String USER_ROLE = "user";
	public static final String ACQ_ROLE = "acquisition";
	public static final String GUEST_ROLE = "guest";
	public static final String SANDBOX_ROLE = "sandbox";
	// RI Roles
	public static final String RE_RECIPIENT_ROLE = "rerecipient";
	public static final String RE_CONSUMER_ROLE = "reconsumer";
	public static final String RE_AUTHOR_ROLE = "reauthor";
	public static final String RE_BUSINESS_CONSUMER_ROLE = "rebusinessconsumer";
	public static final String RE_BUSINESS_AUTHOR_ROLE = "rebusinessauthor";
	public static final String RE_PROAUTHOR_ROLE = "reproauthor";
	/**
	 * Only isReAdminRole matches this role: isReRole and isReAuthorRole leave it out.
	 */
	public static final String RE_ADMIN_ROLE = "readmins";

	/**
	 * Any one of six names matches in any letter case, so "REAUTHOR" gives true and "readmins"
	 * gives false. A null name gives false because equalsIgnoreCase(null) is false.
	 */
	public static boolean isReRole(String roleName) {
		return RE_RECIPIENT_ROLE.equalsIgnoreCase(roleName) ||
				RE_CONSUMER_ROLE.equalsIgnoreCase(roleName) ||
				RE_AUTHOR_ROLE.equalsIgnoreCase(roleName) ||
				RE_PROAUTHOR_ROLE.equalsIgnoreCase(roleName) ||
				RE_BUSINESS_CONSUMER_ROLE.equalsIgnoreCase(roleName) ||
				RE_BUSINESS_AUTHOR_ROLE.equalsIgnoreCase(roleName);
	}

	public static boolean isReAdminRole(String roleName) {
		return RE_ADMIN_ROLE.equalsIgnoreCase(roleName);
	}

	/**
	 * Matches a subset of isReRole: the three author variants. So "reconsumer" is an RE role but
	 * not an author role.
	 */
	public static boolean isReAuthorRole(String roleName) {
		return RE_AUTHOR_ROLE.equalsIgnoreCase(roleName) ||
				RE_PROAUTHOR_ROLE.equalsIgnoreCase(roleName) ||
				RE_BUSINESS_AUTHOR_ROLE.equalsIgnoreCase(roleName);
	}

	/**
	 * True only when the set holds exactly one entry and that entry is the guest role. {"guest"}
	 * gives true, while {"guest","user"} and the empty set give false. Unlike the name checks
	 * above, matching depends on the set's own contains().
	 */
	public static boolean isGuestOnly(Set<String> userRoles) {
		if (userRoles.size() == 1) {
			if (userRoles.contains(UserRoles.GUEST_ROLE)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Same one-element rule as isGuestOnly, applied to the sandbox role.
	 */
	public static boolean isSandboxUserOnly(Set<String> userRoles) {
		if (userRoles.size() == 1) {
			if (userRoles.contains(UserRoles.SANDBOX_ROLE)) {
				return true;
			}
		}

		return false;
	}

}
