/*
 * Ordered pairing of policy level names with PolicyTarget classes, kept as two parallel lists.
 * Index i of one list matches index i of the other as long as entries are added through
 * addLevelTargetClassPair, which appends to both lists together.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class PolicyHierarchy implements Serializable {
    private static final long serialVersionUID = -1L;
    private List<String> levels = new LinkedList<String>();
    private List<Class<? extends PolicyTarget>> targetClasses = new LinkedList<Class<? extends PolicyTarget>>();

    public List<String> getLevels() {
        // Returns the live list, as getTargetClasses does too, so a caller that changes either
        // list directly must keep both the same length to preserve the pairing.
        return levels;
    }

    public List<Class<? extends PolicyTarget>> getTargetClasses() {
        return targetClasses;
    }

    public void addLevelTargetClassPair(String level, Class<? extends PolicyTarget> targetClass) {
        levels.add(level);
        targetClasses.add(targetClass);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PolicyHierarchy)) return false;

        PolicyHierarchy that = (PolicyHierarchy) o;

        // Order counts in this comparison, since List.equals compares the lists element by
        // element.
        if (levels != null ? !levels.equals(that.levels) : that.levels != null) return false;
        if (targetClasses != null ? !targetClasses.equals(that.targetClasses) : that.targetClasses != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = levels != null ? levels.hashCode() : 0;
        result = 31 * result + (targetClasses != null ? targetClasses.hashCode() : 0);
        return result;
    }
}
