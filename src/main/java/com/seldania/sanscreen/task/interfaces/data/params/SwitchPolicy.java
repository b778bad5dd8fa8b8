/*
 * Holds a switch's domain-ID type, priority and domain ID, and stores them as three Action
 * parameters under fixed keys. toActionParameters writes them, getSwitchPolicy rebuilds an
 * instance or returns null when no priority key exists, and removeActionParameters clears all
 * three. Integer.MIN_VALUE marks an unset domain ID, and getDescription prints any negative number
 * as empty text.
 */
package com.seldania.sanscreen.task.interfaces.data.params;

import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.types.DomainIdTypeType;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ResourceBundle;

public class SwitchPolicy implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final transient String DOMAIN_ID_TYPE = "DOMAIN_ID_TYPE";
    public static final transient String PRIORITY = "PRIORITY";
    public static final transient String DOMAIN_ID = "DOMAIN_ID";

    private DomainIdTypeType domainIdType;
    /**
     * These initializers give the two-argument constructor a domainId of Integer.MIN_VALUE,
     * because that constructor sets only the priority and the type.
     */
    private int priority = Integer.MIN_VALUE;
    private int domainId = Integer.MIN_VALUE;

    /**
     * Defaults: priority 2, PREFERRED type and no domain ID.
     */
    public SwitchPolicy() {
        this.priority = 2;
        this.domainIdType = DomainIdTypeType.PREFERRED;
        this.domainId = Integer.MIN_VALUE;
    }

    public SwitchPolicy(int defaultPriority, DomainIdTypeType domainIdType) {
        this.domainIdType = domainIdType;
        this.priority = defaultPriority;
    }

    public SwitchPolicy(int defaultPriority, DomainIdTypeType domainIdType, int domainId) {
        this(defaultPriority, domainIdType);
        this.domainId = domainId;
    }

    public SwitchPolicy(SwitchPolicy from) {
        this.priority = from.priority;
        this.domainIdType = from.domainIdType;
        this.domainId = from.domainId;
    }

    public DomainIdTypeType getDomainIdType() {
        return domainIdType;
    }

    public void setDomainIdType(DomainIdTypeType domainIdType) {
        this.domainIdType = domainIdType;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getDomainId() {
        return domainId;
    }

    public void setDomainId(int domainId) {
        this.domainId = domainId;
    }

    public String getDescription(ResourceBundle resources) {
        final MessageFormat format = new MessageFormat(resources.getString("general.switch.policy.desc"));
        // Arguments are {0} domain ID, {1} priority and {2} type name; domainId MIN_VALUE with
        // priority 2 gives empty text and "2".
        final Object[] params = {domainId >= 0 ? String.valueOf(domainId) : "",
                                 priority >= 0 ? String.valueOf(priority) : "",
                                 (domainIdType != null) ? domainIdType.name() : "",};
        return format.format(params);
    }

    //--------------------------------------------------------------------------

    public void toActionParameters(Action action) {
        // Ints are written even when they hold Integer.MIN_VALUE, so getSwitchPolicy reads the
        // same marker back; domainIdType must be non-null for name().
        action.setActionParameter(PRIORITY, getPriority());
        action.setActionParameter(DOMAIN_ID, getDomainId());
        action.setActionParameter(DOMAIN_ID_TYPE, getDomainIdType().name());
    }

    public static void removeActionParameters(Action action) {
        action.removeActionParameter(PRIORITY);
        action.removeActionParameter(DOMAIN_ID);
        action.removeActionParameter(DOMAIN_ID_TYPE);
    }

    public static SwitchPolicy getSwitchPolicy(Action action) {
        // Only the priority key marks a stored policy; a missing type or domain ID falls back to
        // PREFERRED or Integer.MIN_VALUE. valueOf throws IllegalArgumentException when a stored
        // name matches no constant.
        if (action.getActionParameter(PRIORITY) == null) {
            return null;
        }

        return new SwitchPolicy(
            action.getActionParameter(PRIORITY, 2),
            DomainIdTypeType.valueOf(action.getActionParameter(DOMAIN_ID_TYPE, DomainIdTypeType.PREFERRED.name())),
            action.getActionParameter(DOMAIN_ID, Integer.MIN_VALUE));
    }

    //--------------------------------------------------------------------------

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof SwitchPolicy)) {
            return false;
        }

        SwitchPolicy that = (SwitchPolicy) o;

        // All three fields are compared; domainIdType is dereferenced, so equals and hashCode need
        // it to be non-null.
        if (domainId != that.domainId) {
            return false;
        }

        if (priority != that.priority) {
            return false;
        }

        if (!domainIdType.equals(that.domainIdType)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Computed as (29 * typeHash + priority) * 29 + domainId, with int overflow wrapping
        // around.
        int result = domainIdType.hashCode();
        result = 29 * result + priority;
        result = 29 * result + domainId;

        return result;
    }
}
