/*
 * Holds one health reading for a component item. It carries a status string and a StatusLevel, an
 * optional utilization figure, remediation and detail text, a timestamp and a set of user roles.
 * Identity is only the triple component, componentName and item. equals and hashCode use it, and
 * so does the nested Key, so a Health and a Key built from the same three strings pick the same
 * entry in a map such as the one HealthRemote.runHealth returns. All three strings must be
 * non-null before equals or hashCode runs, because both call methods on them directly.
 */
package com.soltevo.oci.platform.health.interfaces.data;

import com.soltevo.oci.authorization.UserRole;

import java.io.Serializable;
import java.util.Set;

public class Health implements Serializable {
    private static final long serialVersionUID = 1L;
    private String component;
    private String componentName;
    private String item;
    private double utilization;
    private String status;
    /**
     * Coarse level kept beside the free-text status; it stays null when only the three-argument
     * constructor is used.
     */
    private StatusLevel statusLevel;
    private String remediationOption;
    private String detail;
    /**
     * Read through isHideOnSuccess; there is no setter, so the constructor that built the object
     * fixes its value.
     */
    private boolean hideOnSuccess;
    private long time;

    /**
     * Package-private, unlike the other fields; it is set only by the long constructors or
     * setUserRoles, and the passed set reference is stored as given.
     */
    Set<UserRole> userRoles;

    private Health() {
    }

    /**
     * Fills only the identity fields, so utilization stays 0.0, time stays 0, and status, level,
     * remediation, detail and roles stay null.
     */
    public Health(String component, String componentName, String item) {
        this.component = component;
        this.componentName = componentName;
        this.item = item;
        this.hideOnSuccess = false;
    }

    public Health(String component, String componentName, String item, double utilization, String status, StatusLevel statusLevel, String remediationOption,
                  String detail, boolean hideOnSuccess, long time, Set<UserRole> userRoles) {
        this(component, componentName, item);
        this.utilization = utilization;
        this.status = status;
        this.statusLevel = statusLevel;
        this.remediationOption = remediationOption;
        this.detail = detail;
        this.hideOnSuccess = hideOnSuccess;
        this.time = time;
        this.userRoles = userRoles;
    }

    /**
     * Delegates with utilization set to Double.NaN instead of the 0.0 the three-argument form
     * leaves; NaN compares unequal to every value, itself included, so test it with Double.isNaN.
     */
    public Health(String component, String componentName, String item, String status, StatusLevel statusLevel, String remediationOption,
                  String detail, boolean hideOnSuccess, long time, Set<UserRole> userRoles) {
        this(component, componentName, item, Double.NaN, status, statusLevel, remediationOption, detail, hideOnSuccess, time, userRoles);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Health health = (Health) o;

        // Compares only the identity triple and ignores utilization, status, time and roles, so
        // two readings of the same item taken at different times are equal.
        if (!component.equals(health.component)) return false;
        if (!componentName.equals(health.componentName)) return false;
        if (!item.equals(health.item)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // With string hashes a, b and c the result is 31*(31*a+b)+c, the same formula Key.hashCode
        // uses; int overflow wraps silently.
        int result = component.hashCode();
        result = 31 * result + componentName.hashCode();
        result = 31 * result + item.hashCode();
        return result;
    }

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getRemediationOption() {
        return remediationOption;
    }

    public void setRemediationOption(String remediationOption) {
        this.remediationOption = remediationOption;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getUtilization() {
        return utilization;
    }

    public void setUtilization(double utilization) {
        this.utilization = utilization;
    }

    public StatusLevel getStatusLevel() {
        return statusLevel;
    }

    public void setStatusLevel(StatusLevel statusLevel) {
        this.statusLevel = statusLevel;
    }

    public boolean isHideOnSuccess() {
        return hideOnSuccess;
    }

    public Set<UserRole> getUserRoles() {
        return userRoles;
    }

    public void setUserRoles(Set<UserRole> userRoles) {
        this.userRoles = userRoles;
    }

    public enum StatusLevel {
        OK,
        WARNING,
        ERROR
    }

    /**
     * Lookup key carrying only the identity triple of a Health; its equals and hashCode follow the
     * same rules, so all three fields must be non-null.
     */
    public static class Key implements Serializable {
        private static final long serialVersionUID = -3351972261836011659L;
        private String component;
        private String componentName;
        private String item;

        private Key() {
        }

        public Key(String component, String componentName, String item) {
            this.component = component;
            this.componentName = componentName;
            this.item = item;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Key key = (Key) o;

            if (!component.equals(key.component)) return false;
            if (!componentName.equals(key.componentName)) return false;
            if (!item.equals(key.item)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = component.hashCode();
            result = 31 * result + componentName.hashCode();
            result = 31 * result + item.hashCode();
            return result;
        }
    }

    @Override
    public String toString() {
        // Puts a line break before statusLevel, remediationOption, detail and time; hideOnSuccess
        // and userRoles are not printed.
        return "Health{" +
                "component='" + component + '\'' +
                ", componentName='" + componentName + '\'' +
                ", item='" + item + '\'' +
                ", utilization=" + utilization +
                ", status='" + status + '\'' +
                "\n" +
                ", statusLevel=" + statusLevel +
                "\n" +
                ", remediationOption='" + toPrettyDisplay(remediationOption) + '\'' +
                "\n" +
                ", detail='" + toPrettyDisplay(detail) + '\'' +
                "\n" +
                ", time=" + time +
                '}';
    }

    /**
     * Turns each literal <br> into a newline for readable output, so "disk full<br>check quota"
     * prints on two lines; a null argument returns null, which prints as null.
     */
    private String toPrettyDisplay(String str) {
        return str == null ? null : str.replaceAll("<br>", "\n");
    }
}
