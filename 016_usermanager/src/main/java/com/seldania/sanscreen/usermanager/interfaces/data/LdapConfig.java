package com.seldania.sanscreen.usermanager.interfaces.data;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One row holds the whole LDAP configuration. Both constructors leave the key at LDAP_CONFIG_ID,
 * so instances refer to that row unless setId changes it.
 */
@Entity
@Table(name="ldap_config")
public class LdapConfig implements Serializable {
    /**
     * Serialized instances carry this value, so changing it makes previously serialized
     * configurations fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Id of the LDAP configuration row.
     */
    public static final int LDAP_CONFIG_ID = 1;

    /**
     * The id.<br>Defaults to LDAP_CONFIG_ID.
     */
    @Id
    private int id = LDAP_CONFIG_ID;
    /**
     * The user principal name.
     */
    private String userPrincipalName;
    /**
     * The role.
     */
    private String role;
    /**
     * The mail.
     */
    private String mail;
    /**
     * The distinguished name.
     */
    private String distinguishedName;
    /**
     * Group for server admins.
     */
    private String serverAdminsGroup;
    /**
     * Group for admins.
     */
    private String adminsGroup;
    /**
     * Group for users.
     */
    private String usersGroup;
    /**
     * Group for guests.
     */
    private String guestsGroup;
    /**
     * Group for Reporter recipients.
     */
    private String reRecipientGroup;
    /**
     * Group for Reporter consumers.
     */
    private String reConsumerGroup;
    /**
     * Group for report authors.
     */
    private String reAuthorGroup;
    /**
     * Group for Reporter pro authors.
     */
    private String reProAuthorGroup;
    /**
     * Group for Reporter admins.
     */
    private String reAdminsGroup;
    /**
     * Group for business consumers.
     */
    private String reBusinessConsumerGroup;
    /**
     * Group for business report authors.
     */
    private String reBusinessAuthorGroup;
    /**
     * The referral.
     */
    private String referral;
    /**
     * The timeout.
     */
    private int timeout;
    /**
     * Name of the domain.
     */
    private String domain;
    /**
     * Name or IP address of the LDAP server.
     */
    private String ldapServer;
    /**
     * Name of the LDAP user that is used for directory lookups.
     */
    private String directoryLookupUser;
    /**
     * Password of the LDAP user that is used for directory lookups.
     */
    private String directoryLookupPassword;
    /**
     * Tells whether LDAP support is enabled or not.
     */
    private boolean enableLdap;

    /**
     * Name of the user object class.
     */
    private String userObjectClass;


    /**
     * JPA needs a no-argument constructor to build instances when loading rows. Here every string
     * stays null, timeout is 0, LDAP is disabled and id is LDAP_CONFIG_ID.
     */
    public LdapConfig() {
    }

    /**
     * Construct an LDAP configuration (using default value "user" for userObjectClass).
     *
     * @param userPrincipalName         the user principal name
     * @param role                      -
     * @param mail                      -
     * @param distinguishedName         the distinguished name
     * @param serverAdminsGroup         group for server admins
     * @param adminsGroup               group for admins
     * @param usersGroup                group for users
     * @param guestsGroup               group for guests
     * @param referral                  -
     * @param timeout                   the timeout
     * @param domain                    name of the domain
     * @param ldapServer                name of the LDAP server
     * @param directoryLookupUser       name of the LDAP user used for directory lookups
     * @param directoryLookupPassword   password of the above LDAP user
     * @param enableLdap                whether LDAP support is enabled.
     */
    public LdapConfig(String userPrincipalName, String role, String mail, String distinguishedName,
                      String serverAdminsGroup, String adminsGroup, String usersGroup, String guestsGroup,
                      String referral, int timeout, String domain, String ldapServer, String directoryLookupUser,
                      String directoryLookupPassword, boolean enableLdap) {
        // The eight Reporter group fields are not parameters. They stay null after this
        // constructor until their setters are called, and equals and hashCode see them as null.
        this.userPrincipalName = userPrincipalName;
        this.role = role;
        this.mail = mail;
        this.distinguishedName = distinguishedName;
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
        // Only this constructor sets the object class. An instance built with the no-argument
        // constructor has a null userObjectClass unless it is set explicitly or loaded with a
        // value.
        this.userObjectClass = "user";
    }

    /**
     * Returns the id.
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * Sets the id.
     * @param id the id to set
     */
    public void setId(int id) {
        // The id is the entity's primary key. Setting anything other than LDAP_CONFIG_ID makes the
        // instance refer to a different row of ldap_config.
        this.id = id;
    }

    /**
     * Returns the user principal name.
     * @return the userPrincipalName
     */
    public String getUserPrincipalName() {
        return userPrincipalName;
    }

    /**
     * Sets the user principal name.
     * @param userPrincipalName the userPrincipalName to set
     */
    public void setUserPrincipalName(String userPrincipalName) {
        this.userPrincipalName = userPrincipalName;
    }

    /**
     * Returns the role.
     * @return the role
     */
    public String getRole() {
        return role;
    }

    /**
     * Sets the role.
     * @param role the role to set
     */
    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Returns the mail.
     * @return the mail
     */
    public String getMail() {
        return mail;
    }

    /**
     * Sets the mail.
     * @param mail the mail to set
     */
    public void setMail(String mail) {
        this.mail = mail;
    }

    /**
     * Returns the distinguished name.
     * @return the distinguishedName
     */
    public String getDistinguishedName() {
        return distinguishedName;
    }

    /**
     * Sets the distinguished name.
     * @param distinguishedName the distinguishedName to set
     */
    public void setDistinguishedName(String distinguishedName) {
        this.distinguishedName = distinguishedName;
    }

    /** 
     * Returns the group for server admins.
     * @return the serverAdminsGroup
     */
    public String getServerAdminsGroup() {
        return serverAdminsGroup;
    }

    /**
     * Sets the group for server admins.
     * @param serverAdminsGroup the serverAdminsGroup to set
     */
    public void setServerAdminsGroup(String serverAdminsGroup) {
        this.serverAdminsGroup = serverAdminsGroup;
    }

    /**
     * Returns the group for admins.
     * @return the adminsGroup
     */
    public String getAdminsGroup() {
        return adminsGroup;
    }

    /**
     * Sets the group for admins.
     * @param adminsGroup the adminsGroup to set
     */
    public void setAdminsGroup(String adminsGroup) {
        this.adminsGroup = adminsGroup;
    }

    /**
     * Returns the group for users.
     * @return the usersGroup
     */
    public String getUsersGroup() {
        return usersGroup;
    }

    /**
     * Sets the group for users.
     * @param usersGroup the usersGroup to set
     */
    public void setUsersGroup(String usersGroup) {
        this.usersGroup = usersGroup;
    }

    /**
     * Returns the group for guests.
     * @return the guestsGroup
     */
    public String getGuestsGroup() {
        return guestsGroup;
    }

    /**
     * Sets the group for guests.
     * @param guestsGroup the guestsGroup to set
     */
    public void setGuestsGroup(String guestsGroup) {
        this.guestsGroup = guestsGroup;
    }

    /**
     * Returns the group for Reporter admins.
     * @return the reAdminsGroup
     */
    public String getReAdminsGroup() {
        return reAdminsGroup;
    }

    /**
     * Sets the group for Reporter admins.
     * @param reAdminsGroup the reAdminsGroup to set
     */
    public void setReAdminsGroup(String reAdminsGroup) {
        this.reAdminsGroup = reAdminsGroup;
    }

    /**
     * Returns the group for Reporter consumers.
     * @return the reConsumerGroup
     */
    public String getReConsumerGroup() {
        return reConsumerGroup;
    }

    /**
     * Sets the group for Reporter consumers.
     * @param reConsumerGroup the reConsumerGroup to set
     */
    public void setReConsumerGroup(String reConsumerGroup) {
        this.reConsumerGroup = reConsumerGroup;
    }

    /**
     * Returns the group for report authors.
     * @return the reAuthorGroup
     */
    public String getReAuthorGroup() {
        return reAuthorGroup;
    }

    /**
     * Sets the group for report authors.
     * @param reAuthorGroup the reAuthorGroup to set
     */
    public void setReAuthorGroup(String reAuthorGroup) {
        this.reAuthorGroup = reAuthorGroup;
    }

    /**
     * Returns the group for Reporter pro authors.
     * @return the reProAuthorGroup
     */
    public String getReProAuthorGroup() {
        return reProAuthorGroup;
    }

    /**
     * Sets the group for Reporter pro authors.
     * @param reProAuthorGroup the reProAuthorGroup to set
     */
    public void setReProAuthorGroup(String reProAuthorGroup) {
        this.reProAuthorGroup = reProAuthorGroup;
    }

    /**
     * Returns the referral.
     * @return the referral
     */
    public String getReferral() {
        return referral;
    }

    /**
     * Sets the referral.
     * @param referral the referral to set
     */
    public void setReferral(String referral) {
        this.referral = referral;
    }

    /**
     * Returns the timeout.
     * @return the timeout
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Sets the timeout.
     * @param timeout the timeout to set
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Returns the domain.
     * @return the domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Sets the domain.
     * @param domain the domain to set
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Returns the host name or IP address of the LDAP server.
     * @return the ldapServer
     */
    public String getLdapServer() {
        return ldapServer;
    }

    /**
     * Sets the host name or IP address of the LDAP server.
     * @param ldapServer the ldapServer to set
     */
    public void setLdapServer(String ldapServer) {
        this.ldapServer = ldapServer;
    }

    /**
     * Returns the name of the LDAP user used for directory lookups.
     * @return the directoryLookupUser
     */
    public String getDirectoryLookupUser() {
        return directoryLookupUser;
    }

    /**
     * Sets the name of the LDAP user used for directory lookups.
     * @param directoryLookupUser the directoryLookupUser to set
     */
    public void setDirectoryLookupUser(String directoryLookupUser) {
        this.directoryLookupUser = directoryLookupUser;
    }

    /**
     * Returns the password of the LDAP user used for directory lookups.
     * @return the directoryLookupPassword
     */
    public String getDirectoryLookupPassword() {
        return directoryLookupPassword;
    }

    /**
     * Sets the password of the LDAP user used for directory lookups.
     * @param directoryLookupPassword the directoryLookupPassword to set
     */
    public void setDirectoryLookupPassword(String directoryLookupPassword) {
        this.directoryLookupPassword = directoryLookupPassword;
    }

    /**
     * Returns whether LDAP is enabled (true) or disabled (false).
     * @return the enableLdap
     */
    public boolean isEnableLdap() {
        return enableLdap;
    }

    /**
     * Enables (true) or disables (false) LDAP support.
     * @param enableLdap the enableLdap to set
     */
    public void setEnableLdap(boolean enableLdap) {
        this.enableLdap = enableLdap;
    }

    /**
     * Returns the group for business consumers.
     * @return the reBusinessConsumerGroup
     */
    public String getReBusinessConsumerGroup() {
        return reBusinessConsumerGroup;
    }

    /**
     * Sets the group for business consumers.
     * @param reBusinessConsumerGroup the reBusinessConsumerGroup to set
     */
    public void setReBusinessConsumerGroup(String reBusinessConsumerGroup) {
        this.reBusinessConsumerGroup = reBusinessConsumerGroup;
    }

    /**
     * Returns the group for business report authors.
     * @return the reBusinessAuthorGroup
     */
    public String getReBusinessAuthorGroup() {
        return reBusinessAuthorGroup;
    }

    /**
     * Sets the group for business report authors.
     * @param reBusinessAuthorGroup the reBusinessAuthorGroup to set
     */
    public void setReBusinessAuthorGroup(String reBusinessAuthorGroup) {
        this.reBusinessAuthorGroup = reBusinessAuthorGroup;
    }

    /**
     * Returns the group for Reporter recipients.
     * @return the reRecipientGroup
     */
    public String getReRecipientGroup() {
        return reRecipientGroup;
    }

    /**
     * Sets the group for Reporter recipients.
     * @param reRecipientGroup the reRecipientGroup to set
     */
    public void setReRecipientGroup(String reRecipientGroup) {
        this.reRecipientGroup = reRecipientGroup;
    }

    /**
     * Returns the name of the object class that represents an user.
     * @return the userObjectClass
     */
    public String getUserObjectClass() {
        return userObjectClass;
    }

    /**
     * Sets the name of the object class that represents an user.<br>The constructor with arguments sets it
     * to "user".
     * @param userObjectClass the userObjectClass to set
     */
    public void setUserObjectClass(String userObjectClass) {
        this.userObjectClass = userObjectClass;
    }

    /**
     * Equality is by value over every persisted field, including id, timeout, the enable flag and
     * the password. It is not by id alone, so two configurations for the same row differ as soon
     * as any setting differs.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // The exact runtime class must match, so an instance of any subclass is never equal to a
        // plain LdapConfig, even with identical fields.
        if (object == null || getClass() != object.getClass()) return false;

        // The class check above guarantees this cast succeeds.
        LdapConfig that = (LdapConfig) object;

        // The primitive fields are compared first because it costs nothing and settles many
        // mismatches early.
        if (enableLdap != that.enableLdap) return false;
        if (id != that.id) return false;
        if (timeout != that.timeout) return false;
        // Each string field is compared null-safely: null equals only null, and a non-null value
        // uses String.equals, which is case-sensitive.
        if (adminsGroup != null ? !adminsGroup.equals(that.adminsGroup) : that.adminsGroup != null) return false;
        // Two configurations that differ only in the lookup password are unequal.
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
        if (reAdminsGroup != null ? !reAdminsGroup.equals(that.reAdminsGroup) : that.reAdminsGroup != null)
            return false;
        if (reAuthorGroup != null ? !reAuthorGroup.equals(that.reAuthorGroup) : that.reAuthorGroup != null)
            return false;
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
        // The object class is compared like the other strings, so a null from the no-argument
        // constructor is not equal to "user" from the other constructor.
        if (userObjectClass != null ? !userObjectClass.equals(that.userObjectClass) : that.userObjectClass != null)
            return false;

        // Reached only when every compared field matched.
        return true;
    }

    /**
     * This uses exactly the fields that equals compares, so equal instances always get equal
     * hashes. A field added to or removed from equals must change here too. The result depends on
     * mutable fields, so changing any setter-backed field while the instance is a HashMap key or
     * in a HashSet makes it unreachable there.
     */
    @Override
    public int hashCode() {
        // The hash starts at 0, so the first step yields just the id. With id 1 and the next two
        // fields null, the result goes 0 → 1 → 31 → 961. Multiplying by 31 overflows int on
        // realistic input and simply wraps around, which hashCode allows.
        int result = 0;
        result = 31 * result + id;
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
        // Timeout is added as its raw int value. Zero, the default from the no-argument
        // constructor, contributes nothing beyond the multiplication by 31.
        result = 31 * result + timeout;
        result = 31 * result + (domain != null ? domain.hashCode() : 0);
        result = 31 * result + (ldapServer != null ? ldapServer.hashCode() : 0);
        result = 31 * result + (directoryLookupUser != null ? directoryLookupUser.hashCode() : 0);
        result = 31 * result + (directoryLookupPassword != null ? directoryLookupPassword.hashCode() : 0);
        // The flag maps to 1 or 0, so enabled and disabled configurations that agree on every
        // other field still hash differently.
        result = 31 * result + (enableLdap ? 1 : 0);
        result = 31 * result + (userObjectClass != null ? userObjectClass.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The lookup password is never printed. A non-null value shows as "****" whatever its
        // length, and a null one shows as 'null', so the output only tells whether a password is
        // set. Every other field is printed as it is, so any new secret field needs the same
        // masking here.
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
