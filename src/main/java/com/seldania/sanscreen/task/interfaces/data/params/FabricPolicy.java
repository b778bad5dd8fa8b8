/*
 * Holds a fabric's merge-control and default-zone-behavior settings and moves them to and from an
 * Action's parameters under two fixed keys. toActionParameters writes both enum names.
 * getFabricPolicy rebuilds an instance from them, or returns null when the zone-behavior key is
 * missing, and removeActionParameters clears both keys. getDescription fills a localized message,
 * and equals and hashCode compare the two enum values.
 */
package com.seldania.sanscreen.task.interfaces.data.params;

import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.types.DefaultZoneBehaviorType;
import com.seldania.sanscreen.types.MergeControlType;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ResourceBundle;

public class FabricPolicy implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The write, read and remove methods all use these keys, so they must stay the same for each
     * of them.
     */
    public static final transient String MERGE_CONTROL = "MERGE_CONTROL";
    public static final transient String DEFAULT_ZONE_BEHAVIOR = "DEFAULT_ZONE_BEHAVIOR";

    private MergeControlType mergeControl;
    private DefaultZoneBehaviorType defaultZoneBehavior;

    /**
     * Defaults both settings to PERMIT, unlike the one-argument constructor, which sets merge
     * control to RESTRICT.
     */
    public FabricPolicy() {
        defaultZoneBehavior = DefaultZoneBehaviorType.PERMIT;
        mergeControl = MergeControlType.PERMIT;
    }

    public FabricPolicy(DefaultZoneBehaviorType defaultZoneBehavior) {
        this.defaultZoneBehavior = defaultZoneBehavior;
        this.mergeControl = MergeControlType.RESTRICT;
    }

    /**
     * Delegates to the one-argument constructor, then replaces its RESTRICT merge control with the
     * given value, which is not checked for null.
     */
    public FabricPolicy(DefaultZoneBehaviorType defaultZoneBehavior, MergeControlType mergeControlType) {
        this(defaultZoneBehavior);
        mergeControl = mergeControlType;
    }

    public FabricPolicy(FabricPolicy from) {
        this.defaultZoneBehavior = from.defaultZoneBehavior;
        this.mergeControl = from.mergeControl;
    }

    public DefaultZoneBehaviorType getDefaultZoneBehaveior() {
        return defaultZoneBehavior;
    }

    public void setDefaultZoneBehave(DefaultZoneBehaviorType defaultZoneBehave) {
        this.defaultZoneBehavior = defaultZoneBehave;
    }

    public MergeControlType getMergeControl() {
        return mergeControl;
    }

    public void setMergeControl(MergeControlType mergeControl) {
        this.mergeControl = mergeControl;
    }

    public String getDescription(ResourceBundle resources) {
        MessageFormat format = new MessageFormat(resources.getString("general.fabric.policy.desc"));
        // Message argument {0} is the merge-control name and {1} the zone-behavior name; a null
        // field becomes an empty string rather than the text null.
        Object[] params = {(mergeControl != null) ? mergeControl.name() : "",
                           (defaultZoneBehavior != null) ? defaultZoneBehavior.name() : "",};
        return format.format(params);
    }

    //--------------------------------------------------------------------------

    public void toActionParameters(Action action) {
        // Both fields must be non-null here, because name() is called on each.
        action.setActionParameter(MERGE_CONTROL, getMergeControl().name());
        action.setActionParameter(DEFAULT_ZONE_BEHAVIOR, getDefaultZoneBehaveior().name());
    }

    public static void removeActionParameters(Action action) {
        action.removeActionParameter(MERGE_CONTROL);
        action.removeActionParameter(DEFAULT_ZONE_BEHAVIOR);
    }

    public static FabricPolicy getFabricPolicy(Action action) {
        // Only the zone-behavior key decides whether a policy was stored; a missing merge-control
        // key falls back to PERMIT. valueOf throws IllegalArgumentException when a stored name
        // matches no enum constant.
        if (action.getActionParameter(DEFAULT_ZONE_BEHAVIOR) == null) {
            return null;
        }

        return new FabricPolicy(
            DefaultZoneBehaviorType.valueOf(action.getActionParameter(DEFAULT_ZONE_BEHAVIOR,
                                                                      DefaultZoneBehaviorType.RESTRICT.name())),
            MergeControlType.valueOf(action.getActionParameter(MERGE_CONTROL, MergeControlType.PERMIT.name())));
    }

    //--------------------------------------------------------------------------

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof FabricPolicy)) {
            return false;
        }

        FabricPolicy that = (FabricPolicy) o;

        // Both fields are dereferenced, so equals and hashCode expect non-null settings.
        if (!defaultZoneBehavior.equals(that.defaultZoneBehavior)) {
            return false;
        }

        if (!mergeControl.equals(that.mergeControl)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Computed as 29 * mergeHash + zoneHash over the same two fields that equals compares.
        int result = mergeControl.hashCode();
        result = 29 * result + defaultZoneBehavior.hashCode();

        return result;
    }
}
