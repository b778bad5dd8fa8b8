/*
 * Holds one LDAP directory configuration as a serializable bean. It bundles connection settings
 * (server, domain, referral, timeout, lookup credentials, enable flag), strings for user principal
 * name, role, mail, distinguished name and object class, and the directory group names kept for
 * each role. An instance is either built empty and filled through setters, or built by the
 * fifteen-argument constructor, which leaves the seven re* groups null and sets userObjectClass to
 * "user". The id starts at LDAP_CONFIG_ID in both cases. equals and hashCode cover all twenty-four
 * instance fields, the password included, while toString masks the password.
 */
package com.seldania.sanscreen.usermanager.interfaces.data;

import java.io.Serializable;

public class LdapConfig implements Serializable {
    /**
     * Fixed serial version, so serialized instances still load after compatible edits to the
     * class; changing it makes older serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Default value for id, assigned by the field initializer below; nothing here stops setId from
     * replacing it.
     */
    public static final int LDAP_CONFIG_ID = 1;

    /**
     * The initializer runs before either constructor body, so both constructors produce id 1.
     */
    private int id = LDAP_CONFIG_ID;
    private String userPrincipalName;
  	private String role;
    private String mail;
    private String distinguishedName;

    private String serverAdminsGroup;
    private String adminsGroup;
    private String usersGroup;
    private String guestsGroup;

    /**
     * The seven re* group fields are reachable only through setters; neither constructor assigns
     * them, so they stay null until set.
     */
    private String reRecipientGroup;
    private String reConsumerGroup;
    private String reAuthorGroup;
    private String reProAuthorGroup;
    private String reAdminsGroup;
    private String reBusinessConsumerGroup;
    private String reBusinessAuthorGroup;

  	private String referral;
    /**
     * Plain int with no range check anywhere in this class; the no-arg constructor leaves it at 0.
     */
    private int timeout;
    private String domain;
    private String ldapServer;
    private String directoryLookupUser;
    private String directoryLookupPassword;
    /**
     * Defaults to false when the no-arg constructor is used.
     */
    private boolean enableLdap;
    /**
     * Null after the no-arg constructor but "user" after the full constructor, so the two
     * construction paths give objects that are not equal.
     */
    private String userObjectClass;

    /**
     * Leaves every String null, timeout 0, enableLdap false and id 1; callers must fill the fields
     * through setters.
     */
    public LdapConfig() {

    }

    /**
     * Parameters are assigned to the fields of the same name in declaration order, with no
     * validation or null checks. The re* groups are not parameters, and userObjectClass is fixed
     * rather than passed in.
     */
    public LdapConfig(String UserPrincipalName, String role, String mail, String DistinguishedName, String serverAdminsGroup,
                String adminsGroup, String usersGroup, String guestsGroup, String referral, int timeout, String domain, String ldapServer,
                String directoryLookupUser, String directoryLookupPassword, boolean enableLdap) {

        this.userPrincipalName = UserPrincipalName;
        this.role = role;
        this.mail = mail;
        this.distinguishedName = DistinguishedName;
        this.serverAdminsGroup = serverAdminsGroup;
        this.adminsGroup = adminsGroup;
        this.usersGroup = usersGroup;
        this.guestsGroup = guestsGroup;
        this.referral = referral;
        this.timeout = timeout;
        this.domain = domain;
        this.ldapServer = ldapServer;
        this.directoryLookupUser = directoryLookupUser;
        this.directoryLookupPassword = directoryLookupPassword;
        this.enableLdap = enableLdap;
        // Default object class, set only on this path.
        this.userObjectClass = "user";
    }

    public int getId() {
        return id;
    }

    /**
     * Changing id changes the result of equals and hashCode, so do not call this while the object
     * is a key in a hash-based collection.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getUserPrincipalName() {
        return userPrincipalName;
    }

    public void setUserPrincipalName(String userPrincipalName) {
        this.userPrincipalName = userPrincipalName;
    }

	public String getRole()		{return role;}
	public void setRole(String Role)		{this.role = Role;}

    public String getMail() { return mail; }
    public void setMail(String mail) { this.mail = mail; }

    public String getDistinguishedName() {
        return distinguishedName;
    }

    public void setDistinguishedName(String distinguishedName) {
        this.distinguishedName = distinguishedName;
    }

    public String getServerAdminsGroup() {
        return serverAdminsGroup;
    }

    public void setServerAdminsGroup(String serverAdminsGroup) {
        this.serverAdminsGroup = serverAdminsGroup;
    }

    public String getAdminsGroup() {
        return adminsGroup;
    }

    public void setAdminsGroup(String adminsGroup) {
        this.adminsGroup = adminsGroup;
    }

    public String getUsersGroup() {
        return usersGroup;
    }

    public void setUsersGroup(String usersGroup) {
        this.usersGroup = usersGroup;
    }

    public String getGuestsGroup() {
        return guestsGroup;
    }

    public void setGuestsGroup(String guestsGroup) {
        this.guestsGroup = guestsGroup;
    }

    public String getReAdminsGroup() {
        return reAdminsGroup;
    }

    public void setReAdminsGroup(String reAdminsGroup) {
        this.reAdminsGroup = reAdminsGroup;
    }

    public String getReConsumerGroup() {
        return reConsumerGroup;
    }

    public void setReConsumerGroup(String reConsumerGroup) {
        this.reConsumerGroup = reConsumerGroup;
    }

    public String getReAuthorGroup() {
        return reAuthorGroup;
    }

    public void setReAuthorGroup(String reAuthorGroup) {
        this.reAuthorGroup = reAuthorGroup;
    }

    public String getReProAuthorGroup() {
        return reProAuthorGroup;
    }

    public void setReProAuthorGroup(String reProAuthorGroup) {
        this.reProAuthorGroup = reProAuthorGroup;
    }

    public String getReferral() {
        return referral;
    }

    public void setReferral(String referral) {
        this.referral = referral;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getLdapServer() {
        return ldapServer;
    }

    public void setLdapServer(String ldapServer) {
        this.ldapServer = ldapServer;
    }

    public String getDirectoryLookupUser() {
        return directoryLookupUser;
    }

    public void setDirectoryLookupUser(String directoryLookupUser) {
        this.directoryLookupUser = directoryLookupUser;
    }

    public String getDirectoryLookupPassword() {
        return directoryLookupPassword;
    }

    /**
     * Stored as given; it takes part in equals and hashCode, but toString never prints it.
     */
    public void setDirectoryLookupPassword(String directoryLookupPassword) {
        this.directoryLookupPassword = directoryLookupPassword;
    }

    public boolean isEnableLdap() {
        return enableLdap;
    }

    public void setEnableLdap(boolean enableLdap) {
        this.enableLdap = enableLdap;
    }

    public String getReBusinessConsumerGroup() {
        return reBusinessConsumerGroup;
    }

    public void setReBusinessConsumerGroup(String reBusinessConsumerGroup) {
        this.reBusinessConsumerGroup = reBusinessConsumerGroup;
    }

    public String getReBusinessAuthorGroup() {
        return reBusinessAuthorGroup;
    }

    public void setReBusinessAuthorGroup(String reBusinessAuthorGroup) {
        this.reBusinessAuthorGroup = reBusinessAuthorGroup;
    }

    public String getReRecipientGroup() {
        return reRecipientGroup;
    }

    public void setReRecipientGroup(String reRecipientGroup) {
        this.reRecipientGroup = reRecipientGroup;
    }

    public String getUserObjectClass() {
        return userObjectClass;
    }

    /**
     * Overrides the "user" default set by the full constructor; null is accepted and treated as a
     * value by equals.
     */
    public void setUserObjectClass(String userObjectClass) {
        this.userObjectClass = userObjectClass;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain LdapConfig, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        LdapConfig that = (LdapConfig) o;

        // The primitive fields are compared first with !=, as a cheap early exit before the String
        // comparisons.
        if (enableLdap != that.enableLdap) return false;
        if (id != that.id) return false;
        if (timeout != that.timeout) return false;
        // Each String check uses the same null-safe pattern: two nulls match, a null and a
        // non-null differ, and otherwise String.equals decides. Any edit to the field list must be
        // made here, in hashCode and in toString alike.
        if (adminsGroup != null ? !adminsGroup.equals(that.adminsGroup) : that.adminsGroup != null) return false;
        if (directoryLookupPassword != null ? !directoryLookupPassword.equals(that.directoryLookupPassword) : that.directoryLookupPassword != null)
            return false;
        if (directoryLookupUser != null ? !directoryLookupUser.equals(that.directoryLookupUser) : that.directoryLookupUser != null)
            return false;
        if (distinguishedName != null ? !distinguishedName.equals(that.distinguishedName) : that.distinguishedName != null)
            return false;
        if (domain != null ? !domain.equals(that.domain) : that.domain != null) return false;
        if (guestsGroup != null ? !guestsGroup.equals(that.guestsGroup) : that.guestsGroup != null) return false;
        if (ldapServer != null ? !ldapServer.equals(that.ldapServer) : that.ldapServer != null) return false;
        if (mail != null ? !mail.equals(that.mail) : that.mail != null) return false;
        if (reAdminsGroup != null ? !reAdminsGroup.equals(that.reAdminsGroup) : that.reAdminsGroup != null) return false;
        if (reAuthorGroup != null ? !reAuthorGroup.equals(that.reAuthorGroup) : that.reAuthorGroup != null) return false;
        if (reBusinessAuthorGroup != null ? !reBusinessAuthorGroup.equals(that.reBusinessAuthorGroup) : that.reBusinessAuthorGroup != null)
            return false;
        if (reBusinessConsumerGroup != null ? !reBusinessConsumerGroup.equals(that.reBusinessConsumerGroup) : that.reBusinessConsumerGroup != null)
            return false;
        if (reConsumerGroup != null ? !reConsumerGroup.equals(that.reConsumerGroup) : that.reConsumerGroup != null)
            return false;
        if (reProAuthorGroup != null ? !reProAuthorGroup.equals(that.reProAuthorGroup) : that.reProAuthorGroup != null)
            return false;
        if (reRecipientGroup != null ? !reRecipientGroup.equals(that.reRecipientGroup) : that.reRecipientGroup != null)
            return false;
        if (referral != null ? !referral.equals(that.referral) : that.referral != null) return false;
        if (role != null ? !role.equals(that.role) : that.role != null) return false;
        if (serverAdminsGroup != null ? !serverAdminsGroup.equals(that.serverAdminsGroup) : that.serverAdminsGroup != null)
            return false;
        if (userPrincipalName != null ? !userPrincipalName.equals(that.userPrincipalName) : that.userPrincipalName != null)
            return false;
        if (usersGroup != null ? !usersGroup.equals(that.usersGroup) : that.usersGroup != null) return false;
        if (userObjectClass != null ? !userObjectClass.equals(that.userObjectClass) : that.userObjectClass != null)
            return false;

        // Reached only when all twenty-four fields match.
        return true;
    }

	
	@Override
	public int hashCode() {
		// Field-based only, so that equal configs get equal hash codes
		int result = 0;
		// Fields are folded in with the usual multiply-by-31 scheme; ints and Strings overflow
		// silently, which is harmless for a hash. Example: with id 1, result becomes 31*0+1 = 1. A
		// null userPrincipalName then gives 31*1+0 = 31, and a null role gives 961.
		result = 31 * result + id;
		// A null field adds 0, matching equals, which treats two nulls as equal.
		result = 31 * result + (userPrincipalName != null ? userPrincipalName.hashCode() : 0);
		result = 31 * result + (role != null ? role.hashCode() : 0);
		result = 31 * result + (mail != null ? mail.hashCode() : 0);
		result = 31 * result + (distinguishedName != null ? distinguishedName.hashCode() : 0);
		result = 31 * result + (serverAdminsGroup != null ? serverAdminsGroup.hashCode() : 0);
		result = 31 * result + (adminsGroup != null ? adminsGroup.hashCode() : 0);
		result = 31 * result + (usersGroup != null ? usersGroup.hashCode() : 0);
		result = 31 * result + (guestsGroup != null ? guestsGroup.hashCode() : 0);
		result = 31 * result + (reRecipientGroup != null ? reRecipientGroup.hashCode() : 0);
		result = 31 * result + (reConsumerGroup != null ? reConsumerGroup.hashCode() : 0);
		result = 31 * result + (reAuthorGroup != null ? reAuthorGroup.hashCode() : 0);
		result = 31 * result + (reProAuthorGroup != null ? reProAuthorGroup.hashCode() : 0);
		result = 31 * result + (reAdminsGroup != null ? reAdminsGroup.hashCode() : 0);
		result = 31 * result + (reBusinessConsumerGroup != null ? reBusinessConsumerGroup.hashCode() : 0);
		result = 31 * result + (reBusinessAuthorGroup != null ? reBusinessAuthorGroup.hashCode() : 0);
		result = 31 * result + (referral != null ? referral.hashCode() : 0);
		// timeout is an int, so it is added directly without a null check.
		result = 31 * result + timeout;
		result = 31 * result + (domain != null ? domain.hashCode() : 0);
		result = 31 * result + (ldapServer != null ? ldapServer.hashCode() : 0);
		result = 31 * result + (directoryLookupUser != null ? directoryLookupUser.hashCode() : 0);
		result = 31 * result + (directoryLookupPassword != null ? directoryLookupPassword.hashCode() : 0);
		// The boolean maps to 1 or 0, so configs that differ only in enableLdap hash differently.
		result = 31 * result + (enableLdap ? 1 : 0);
		// The field order here differs from the order in equals. That is fine, because only the
		// set of fields matters for consistency with equals.
		result = 31 * result + (userObjectClass != null ? userObjectClass.hashCode() : 0);
		return result;
	}

    @Override
    public String toString() {
        // Prints every field. Null Strings appear as null inside the quotes, because string
        // concatenation turns null into "null".
        return "LdapConfig{" +
                "id=" + id +
                ", userPrincipalName='" + userPrincipalName + '\'' +
                ", role='" + role + '\'' +
                ", mail='" + mail + '\'' +
                ", distinguishedName='" + distinguishedName + '\'' +
                ", serverAdminsGroup='" + serverAdminsGroup + '\'' +
                ", adminsGroup='" + adminsGroup + '\'' +
                ", usersGroup='" + usersGroup + '\'' +
                ", guestsGroup='" + guestsGroup + '\'' +
                ", reRecipientGroup='" + reRecipientGroup + '\'' +
                ", reConsumerGroup='" + reConsumerGroup + '\'' +
                ", reAuthorGroup='" + reAuthorGroup + '\'' +
                ", reProAuthorGroup='" + reProAuthorGroup + '\'' +
                ", reAdminsGroup='" + reAdminsGroup + '\'' +
                ", reBusinessConsumerGroup='" + reBusinessConsumerGroup + '\'' +
                ", reBusinessAuthorGroup='" + reBusinessAuthorGroup + '\'' +
                ", referral='" + referral + '\'' +
                ", timeout=" + timeout +
                ", domain='" + domain + '\'' +
                ", ldapServer='" + ldapServer + '\'' +
                ", directoryLookupUser='" + directoryLookupUser + '\'' +
                ", directoryLookupPassword='" + (directoryLookupPassword != null ? "****" : null) + '\'' +
                ", enableLdap=" + enableLdap +
                ", userObjectClass='" + userObjectClass + '\'' +
                '}';
    }
}
