/*
 * Serializable status record for one item of one component, with a utilization figure, status text
 * and level, remediation text, detail, a hide-on-success flag, a timestamp and the user roles it
 * applies to. Identity rests only on component, componentName and item: equals and hashCode ignore
 * every other field, so two records for the same item with different statuses are equal. The
 * nested Key carries the same three fields with the same equality, and toString renders <br>
 * markers in text fields as line breaks.
 */
package com.soltevo.oci.platform.health.interfaces.data;

import com.soltevo.oci.authorization.UserRole;

import java.io.Serializable;
import java.util.Set;

public class Health implements Serializable {

    private static final long serialVersionUID = 1L;
    
    public enum StatusLevel {
        OK,
        WARNING,
        ERROR
    }
    
    private String component;
    private String componentName;
    private String item;
    private double utilization;
    private String status;
    private StatusLevel statusLevel;
    private String remediationOption;
    private String detail;
    private boolean hideOnSuccess;
    private long time;
    /**
     * Package-private, unlike the other fields; set through the full constructors or setUserRoles.
     */
    Set<UserRole> userRoles;


    /**
     * Leaves every field at its default, including null identity fields that would make equals and
     * hashCode throw.
     */
    private Health() {
    }

    /**
     * Leaves utilization at 0.0, status, statusLevel and userRoles null, and time 0; hideOnSuccess
     * has no setter, so it stays false unless a longer constructor sets it.
     */
    public Health(String component, String componentName, String item) {
        this.component = component;
        this.componentName = componentName;
        this.item = item;
        this.hideOnSuccess = false;
    }

    public Health(String component, String componentName, String item, double utilization, String status,
                  StatusLevel statusLevel, String remediationOption, String detail, boolean hideOnSuccess,
                  long time, Set<UserRole> userRoles) {
        // Delegates first so the three identity fields are set in one place.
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

    public Health(String component, String componentName, String item, String status, StatusLevel statusLevel,
                  String remediationOption, String detail, boolean hideOnSuccess, long time, Set<UserRole> userRoles) {
        // Passes NaN as the utilization, unlike the 0.0 the three-argument constructor leaves;
        // test it with Double.isNaN, since NaN never equals itself.
        this(component, componentName, item, Double.NaN, status, statusLevel, remediationOption, detail, hideOnSuccess,
                time, userRoles);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass never equals a plain Health.
        if (o == null || getClass() != o.getClass()) return false;

        Health health = (Health) o;

        // A null component, componentName or item on this object throws NullPointerException here.
        return component.equals(health.component) &&
                componentName.equals(health.componentName) &&
                item.equals(health.item);
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with the usual 31 multiplier, so equal objects
        // hash alike; e.g. field hashes 1, 2 and 3 give (1*31+2)*31+3 = 1026.
        int result = component.hashCode();
        result = 31 * result + componentName.hashCode();
        result = 31 * result + item.hashCode();
        return result;
    }

    public String getComponent() {
        return component;
    }

    /**
     * Changing an identity field changes equals and hashCode, so a Health held in a HashSet or as
     * a map key must be removed before it is changed.
     */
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

    /**
     * Returns the stored set itself, so callers share it with this object.
     */
    public Set<UserRole> getUserRoles() {
        return userRoles;
    }

    public void setUserRoles(Set<UserRole> userRoles) {
        this.userRoles = userRoles;
    }
    @Override
    public String toString() {
        // Omits hideOnSuccess and userRoles; the embedded newlines put statusLevel and each later
        // field on its own line.
        return "Health{" +
                "component='" + component + '\'' +
                ", componentName='" + componentName + '\'' +
                ", item='" + item + '\'' +
                ", utilization=" + utilization +
                ", status='" + status + '\'' +
                "\n, statusLevel=" + statusLevel +
                "\n, remediationOption='" + toPrettyDisplay(remediationOption) + '\'' +
                "\n, detail='" + toPrettyDisplay(detail) + '\'' +
                "\n, time=" + time +
                '}';
    }

    /**
     * Returns null for null; otherwise replaces every literal <br> with a newline, e.g. "a<br>b"
     * prints as two lines.
     */
    private String toPrettyDisplay(String str) {
        if (str == null) {
            return null;
        }
        return str.replaceAll("<br>", "\n");
    }

    /**
     * Same three-field identity as Health, for lookups without the other fields; it has no
     * setters, so its fields stay fixed once built.
     */
    public static class Key implements Serializable {

        private static final long serialVersionUID = -3351972261836011659L;
        private String component;
        private String componentName;
        private String item;

        /**
         * Leaves all three fields null, which makes equals and hashCode throw.
         */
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

            // Like Health.equals, throws NullPointerException when this key holds a null field.
            return component.equals(key.component) &&
                    componentName.equals(key.componentName) &&
                    item.equals(key.item);
        }

        @Override
        public int hashCode() {
            // Same formula as Health.hashCode, so a Key and a Health with the same three fields
            // hash alike, though they never compare equal.
            int result = component.hashCode();
            result = 31 * result + componentName.hashCode();
            result = 31 * result + item.hashCode();
            return result;
        }
    }
}
